/*
 * Drives the baby screen the way a user does and checks what each action leaves behind in the
 * baby, the user profile, the views and the dialogs. Every test first calls newGame, which fills
 * the anonymous profile and walks the login and settings screens to build the BabyActivity held in
 * screen. The helpers press, tap and answer click a view and then run one 100 ms frame, so each
 * step's posted work runs before the next assertion. The idle helpers move the main looper clock,
 * so timed actions such as a kiss, a walk or the nanny's hour finish inside the test.
 */
package com.galtetra.activities;

import static com.galtetra.Host.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.Host;
import com.galtetra.entities.Baby;
import com.galtetra.entities.BabyLog;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.Location;
import com.galtetra.enums.Mood;
import com.galtetra.enums.Toy;
import com.galtetra.handlers.FeedBabyHandler;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The jobs of the baby screen, reached as the user reaches them: an anonymous new game from
 * GameSettingsActivity's continue, then the toolbars, menus, dialogs and touches.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyActionsTest {

    /**
     * Set by newGame and read by every helper. Each test must call newGame before using any other
     * helper.
     */
    BabyActivity screen;

    @Before
    public void setUp() {
        Host.setUp();
        // Sounds last a day here: a looping one that ends posts its next round twice over.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Skips registration with an anonymous profile in place and starts a new game from the settings screen. */
    void newGame(int balance, Integer... owned) {
        // The login preference and the profile set on the application together stand in for a
        // signed-in anonymous user before any screen is built.
        CoreApplication.getPreferences().setString("userLogin", "anonymous");
        UserProfile user = new UserProfile();
        user.setLogin("anonymous");
        user.setBalance(balance);
        // Each id becomes an owned product. Owning id 1003 is what lets tickle run at once instead
        // of showing a buy dialog, as buyAPaidActionFromItsDialog shows.
        for (Integer id : owned) {
            user.addProductId(id);
        }
        ((CoreApplication) RuntimeEnvironment.getApplication()).setUserProfile(user);
        // Skipping registration on the login screen completes the anonymous start before the
        // settings screen is built.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.skip_registration).performClick();
        frame();
        // The settings screen is built directly rather than from an intent that the login screen
        // started.
        GameSettingsActivity settings = Robolectric.buildActivity(GameSettingsActivity.class).setup().get();
        frame();
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Tom");
        settings.findViewById(R.id.continue_btn).performClick();
        // Continue only records the intent for the baby screen, so the test builds that activity
        // from the recorded intent itself.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        screen = Robolectric.buildActivity(BabyActivity.class, intent).setup().get();
        frame();
    }

    Baby baby() {
        return screen.baby;
    }

    /** Taps a toolbar button. */
    void press(int id) {
        screen.findViewById(id).performClick();
        frame();
    }

    /** The row of the topmost open menu that carries the title. */
    View row(int titleId) {
        // Matches on content description rather than on visible text, so it finds menu rows by
        // their title.
        ArrayList<View> rows = new ArrayList<>();
        screen.findViewById(R.id.baby_layout).findViewsWithText(rows, screen.getString(titleId),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Later views in the tree are drawn above earlier ones, so the last match belongs to the
        // topmost menu. An IndexOutOfBoundsException here means no open row carries the title.
        return rows.get(rows.size() - 1);
    }

    void tap(int titleId) {
        row(titleId).performClick();
        frame();
    }

    /** The titles of the rows of all open menus. */
    ArrayList<String> rows() {
        ArrayList<String> titles = new ArrayList<>();
        collectRows(screen.findViewById(R.id.baby_layout), titles);
        return titles;
    }

    private void collectRows(View view, ArrayList<String> titles) {
        // A menu_button view contributes its description, and its children are not searched
        // further.
        if (view.getId() == R.id.menu_button) {
            titles.add(view.getContentDescription().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /** Runs what is due, with the frames of running animations (the clock moves along with them). */
    void frame() {
        // The paused main looper runs only tasks that fall due within these 100 ms, so anything
        // posted for later still waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    boolean logged(int textId, Object... args) {
        for (BabyLog log : baby().getLogs()) {
            // Each log title is compared with the resource string formatted with args, so a logged
            // message only matches when it was written with the same arguments.
            if (log.getTitle().equals(screen.getString(textId, args))) {
                return true;
            }
        }
        return false;
    }

    void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        frame();
    }

    int background(int id) {
        // Gives the drawable resource id the background was inflated from, which lets the tests
        // compare it with R.drawable constants.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    boolean toolbarShown(String tag) {
        // Toolbars sit inside menu_container and are found by tag. Only the matching one is
        // expected to be VISIBLE.
        return screen.findViewById(R.id.menu_container).findViewWithTag(tag).getVisibility() == View.VISIBLE;
    }

    @Test
    public void talkToTheBaby() {
        // None of the owned ids is 1003, so tickle is not owned in this game and asks for payment.
        newGame(30, 1004, 1007);

        press(R.id.menu_actions);
        // Clicked without a frame so the spinner can be checked while the kiss is still under way.
        // The kiss date is only set once the five idle seconds have passed.
        row(R.string.kiss_baby).performClick();
        assertNull(baby().getKissDate());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.baby_action_spinner).getVisibility());
        idle(5);
        assertNotNull(baby().getKissDate());
        assertTrue(logged(R.string.kiss_log_message));
        assertEquals(Mood.HAPPY, baby().getMood());

        press(R.id.menu_actions);
        tap(R.string.say_mama);
        assertTrue(screen.findViewById(R.id.emotion).getBackground() instanceof AnimationDrawable);
        idle(7);
        assertTrue(logged(R.string.say_mama_log_message));

        press(R.id.menu_actions);
        tap(R.string.say_hi);
        assertTrue(logged(R.string.say_hi_log));
        press(R.id.menu_actions);
        tap(R.string.say_boo);
        assertTrue(logged(R.string.boo_log));
        assertTrue(screen.findViewById(R.id.emotion).getBackground() instanceof AnimationDrawable);

        press(R.id.menu_actions);
        // Tickle is not owned here, so tapping it shows the clothing-style buy dialog priced at 7,
        // and it neither gives the toy nor writes a log.
        tap(R.string.tickle);
        assertEquals(screen.getString(R.string.buy_clothing, 7), dialog());
        assertEquals(Toy.NONE, baby().getToy());
        assertFalse(logged(R.string.tickle_log_message));
    }

    @Test
    public void holdRockAndCradleTheBaby() {
        newGame(30);

        press(R.id.menu_actions);
        tap(R.string.take_baby_in_arms);
        idle(4);
        assertTrue(baby().inArms());
        assertEquals(R.drawable.location_in_arms_back_room, background(R.id.baby_layout));

        press(R.id.menu_actions);
        // While the baby is in arms, the action menu no longer offers to take it into arms.
        assertFalse(rows().contains(screen.getString(R.string.take_baby_in_arms)));
        tap(R.string.dundle);
        // Rocking hides the whole menu container until the challenge is cancelled from the bottom
        // menu.
        assertEquals(View.GONE, screen.findViewById(R.id.menu_container).getVisibility());
        cancel(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_container).getVisibility());

        press(R.id.menu_actions);
        tap(R.string.put_into_cradle);
        idle(4);
        assertEquals(Location.CRADLE, baby().getLocation());
        assertFalse(baby().inArms());
        assertEquals(R.drawable.location_room_cradle_back, background(R.id.baby_layout));
        press(R.id.menu_actions);
        tap(R.string.get_out_of_cradle);
        idle(4);
        assertEquals(Location.ROOM, baby().getLocation());

        // Setting this preference stops the cold-weather warning from blocking the walk, so the
        // playground is reached at once.
        CoreApplication.getPreferences().setBoolean("dontShowColdOutsideDialog", true);
        press(R.id.menu_actions);
        tap(R.string.take_for_a_walk);
        tap(R.string.playground);
        idle(2);
        press(R.id.menu_in_arms);
        idle(4);
        assertTrue(baby().inArms());
        assertTrue(toolbarShown("toolbar_in_arms"));
        press(R.id.menu_location_actions);
        assertTrue(rows().contains(screen.getString(R.string.dundle)));
        // At the playground, holding and putting back go through the location actions menu, and
        // the location toolbar comes back afterwards.
        tap(R.string.put_baby_back);
        idle(4);
        assertFalse(baby().inArms());
        assertTrue(toolbarShown("toolbar_location"));
        // The sleep sound takes the playground's place as the background sound.
        screen.fallAsleep();
        assertTrue(screen.isPlaying(R.raw.sleeping));
        assertFalse(screen.isPlaying(R.raw.playground));
    }

    @Test
    public void goOutsideAndComeHome() {
        newGame(30);

        press(R.id.menu_actions);
        tap(R.string.take_for_a_walk);
        tap(R.string.playground);
        idle(2);
        assertEquals(screen.getString(R.string.dssease_warning_outwear), dialog());
        // The positive answer to the clothing warning keeps the baby in the room, so no walk
        // happens.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Location.ROOM, baby().getLocation());

        press(R.id.menu_actions);
        tap(R.string.take_for_a_walk);
        tap(R.string.playground);
        idle(2);
        // The neutral answer goes out without clothing. The baby is then logged as cold and made
        // sick.
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Location.PLAYGROUND, baby().getLocation());
        assertTrue(logged(R.string.cold_outside));
        assertTrue(baby().isSick());
        assertEquals(R.drawable.location_playground, background(R.id.baby_layout));
        assertTrue(toolbarShown("toolbar_location"));
        assertEquals(View.GONE, screen.findViewById(R.id.watch_video).getVisibility());
        // A trace entry is kept for the current outdoor place. Moving to the lake drops the
        // playground entry, and going home drops the lake entry.
        assertNotNull(baby().getTraceLocation("PLAYGROUND"));

        press(R.id.menu_locations);
        assertFalse(rows().contains(screen.getString(R.string.playground)));
        // The current place is left out of the locations menu. The lake costs 7, so a balance of
        // 30 falls to 23 once the dialog is confirmed.
        tap(R.string.lake);
        assertEquals(screen.getString(R.string.buy_clothing, 7), dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(23, screen.getUserProfile().getBalance());
        assertEquals(Location.LAKE, baby().getLocation());
        assertEquals(R.drawable.location_lake, background(R.id.baby_layout));
        assertNull(baby().getTraceLocation("PLAYGROUND"));
        assertNotNull(baby().getTraceLocation("LAKE"));

        // Coming home brings back the game toolbar and the video button that was hidden outdoors.
        press(R.id.menu_home);
        idle(4);
        assertEquals(Location.ROOM, baby().getLocation());
        assertNull(baby().getTraceLocation("LAKE"));
        assertTrue(toolbarShown("toolbar_game"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watch_video).getVisibility());
    }

    @Test
    public void hireANanny() {
        newGame(30);
        // Ten seconds of play come first, presumably to let the needs build up before the nanny is
        // hired.
        idle(10);

        press(R.id.menu_actions);
        tap(R.string.hire_nanny);
        // The nanny offer is confirmed through the action button of the view it opens. Its price
        // is 3, taking a balance of 30 to 27.
        screen.findViewById(R.id.action).performClick();
        frame();
        assertTrue(baby().isNannyHired());
        assertEquals(27, screen.getUserProfile().getBalance());
        assertTrue(logged(R.string.nanny_hired));
        View nanny = screen.findViewById(R.id.baby_layout).findViewWithTag("nannyTag");
        idle(1);
        // Hire minutes count down from 60, so after 1800 s they read 30 and after 3600 s the nanny
        // is gone.
        assertEquals("60", ((TextView) nanny.findViewById(R.id.hire_mins)).getText().toString());
        assertEquals(0.0, baby().hungerAcc, 0);

        // While the nanny is hired, hunger stays at 0 and comfort at 100.
        idle(1800);
        assertEquals("30", ((TextView) nanny.findViewById(R.id.hire_mins)).getText().toString());
        assertEquals(0.0, baby().hungerAcc, 0);
        assertEquals(100.0, baby().comfortAcc, 0);

        idle(1800);
        assertFalse(baby().isNannyHired());
        assertNull(screen.findViewById(R.id.baby_layout).findViewWithTag("nannyTag"));
        assertTrue(logged(R.string.nanny_leave_message, screen.getString(R.string.him)));
        // Once the nanny has left, hunger grows again within five seconds.
        idle(5);
        assertTrue(baby().hungerAcc > 0);
    }

    /** Rubs the belly of the baby screen for over a second. */
    public static void rub(Activity screen) throws InterruptedException {
        View body = screen.findViewById(R.id.body_container);
        int[] at = new int[2];
        body.getLocationInWindow(at);
        // The touch lands at the horizontal middle and 60% of the height of the body container, in
        // window coordinates.
        float x = at[0] + body.getWidth() / 2f;
        float y = at[1] + body.getHeight() * 0.6f;

        long down = SystemClock.uptimeMillis();
        // All three events share the down time. The move is stamped 1100 ms after it, which is
        // what makes the rub last over a second.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(1100);
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_MOVE, x + 5, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, x + 5, y, 0));
    }

    /** Presses the Cancel item that a challenge puts in the screen's bottom menu. */
    public static void cancel(Activity screen) {
        screen.findViewById(R.id.bottom_menu).findViewWithTag("cancelTag").performClick();
    }

    /** Rubs the belly again and tells whether the massage answered. */
    boolean massagedAgain() throws InterruptedException {
        // Clearing the date first means a non-null date afterwards can only come from this rub.
        baby().setMassageDate(null);
        rub(screen);
        return baby().getMassageDate() != null;
    }

    @Test
    public void massageTheBaby() throws Exception {
        // Product 3201 is owned here, so a rub on the belly counts as a massage in this game.
        newGame(30, 3201);
        rub(screen);
        assertNotNull(baby().getMassageDate());
        assertTrue(logged(R.string.massage_completed));
        idle(1);
        assertEquals(Mood.HAPPY, baby().getMood());

        // Rocking and the thermometer, cancelled, the toy, played out, and the feeding table,
        // left, give the touches back to the massage.
        press(R.id.menu_actions);
        tap(R.string.dundle);
        cancel(screen);
        // Each challenge in turn is ended, and then a rub must still set the massage date. This
        // shows the challenge handed the touch handling back.
        assertTrue("rocking", massagedAgain());
        press(R.id.menu_care);
        tap(R.string.measure_temperature);
        cancel(screen);
        assertTrue("thermometer", massagedAgain());
        press(R.id.menu_toys);
        tap(R.string.give_toy);
        tap(R.string.teddy_bear);
        idle(6);
        assertTrue("toy", massagedAgain());
        press(R.id.menu_care);
        tap(R.string.feed_baby);
        idle(1);
        // Finds the feeding view by its tag and presses its bottom action, which leaves the
        // feeding table.
        screen.findViewById(R.id.baby_layout).findViewWithTag(FeedBabyHandler.FEEDING_VIEW).findViewById(R.id.bottom_action).performClick();
        idle(1);
        assertTrue("feeding table", massagedAgain());
    }

    @Test
    public void buyAPaidActionFromItsDialog() {
        newGame(30);

        press(R.id.menu_actions);
        tap(R.string.tickle);
        // Confirming the purchase costs 7, taking 30 to 23, and adds product 1003 to the profile.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(23, screen.getUserProfile().getBalance());
        assertTrue(screen.getUserProfile().getProductIds().contains(1003));
        assertEquals(screen.getString(R.string.item_purchased_success, screen.getString(R.string.tickle)),
                dialog());

        // Now that it is owned, tickle runs at once: it gives the TICKLE toy and writes its log
        // within eight seconds.
        press(R.id.menu_actions);
        tap(R.string.tickle);
        assertEquals(Toy.TICKLE, baby().getToy());
        idle(8);
        assertTrue(logged(R.string.tickle_log_message));
    }

    // The rules beneath the jobs.

    @Test
    public void menusFollowThePlaceTheArmsTheSleepAndThePacifier() {
        newGame(30);
        press(R.id.menu_actions);
        assertTrue(rows().contains(screen.getString(R.string.put_into_cradle)));
        assertFalse(rows().contains(screen.getString(R.string.come_back_home)));
        assertFalse(rows().contains(screen.getString(R.string.put_baby_back)));
        assertFalse(rows().contains(screen.getString(R.string.get_out_of_cradle)));
        // The expander shows on a row that needs buying (tickle) and stays hidden on a free one
        // (kiss).
        assertEquals(View.VISIBLE, row(R.string.tickle).findViewById(R.id.expander).getVisibility());
        assertEquals(View.GONE, row(R.string.kiss_baby).findViewById(R.id.expander).getVisibility());
        screen.onBackPressed();
        idle(1);

        press(R.id.menu_toys);
        assertTrue(rows().contains(screen.getString(R.string.give_pacifier)));
        assertFalse(rows().contains(screen.getString(R.string.take_away_pacifier)));
        screen.onBackPressed();
        idle(1);
        press(R.id.menu_care);
        assertFalse(rows().contains(screen.getString(R.string.wake_up)));
        screen.onBackPressed();
        idle(1);
        // Wake up is offered in the care menu only after the baby has fallen asleep.
        screen.fallAsleep();
        press(R.id.menu_care);
        assertTrue(rows().contains(screen.getString(R.string.wake_up)));
        screen.onBackPressed();
        idle(1);

        CoreApplication.getPreferences().setBoolean("dontShowColdOutsideDialog", true);
        press(R.id.menu_actions);
        tap(R.string.take_for_a_walk);
        tap(R.string.playground);
        idle(2);
        // The park is reached from the playground's toolbar. There rocking is not offered, while
        // taking the baby into arms and coming home are.
        press(R.id.menu_park);
        idle(4);
        assertEquals(Location.PARK, baby().getLocation());
        assertTrue(toolbarShown("toolbar_in_arms"));
        press(R.id.menu_location_actions);
        assertFalse(rows().contains(screen.getString(R.string.dundle)));
        assertTrue(rows().contains(screen.getString(R.string.take_baby_in_arms)));
        assertTrue(rows().contains(screen.getString(R.string.come_back_home)));
    }

    @Test
    public void refusalsAndCooldowns() {
        // Owning 1003 unlocks tickle, so its spinner and log can be checked without a purchase.
        newGame(30, 1003);

        press(R.id.menu_care);
        // Refusing to burp shows a dialog and closes every open menu.
        tap(R.string.burp);
        assertEquals(screen.getString(R.string.no_need_to_burp), dialog());
        assertTrue(rows().isEmpty());

        press(R.id.menu_actions);
        // While tickle is running, the back key does not finish the activity, and the action still
        // completes and hides its spinner.
        row(R.string.tickle).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.baby_action_spinner).getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        idle(9);
        assertTrue(logged(R.string.tickle_log_message));
        assertEquals(View.GONE, screen.findViewById(R.id.baby_action_spinner).getVisibility());

        press(R.id.menu_actions);
        tap(R.string.kiss_baby);
        idle(5);
        java.util.Date kissed = baby().getKissDate();
        // A second kiss within the cooldown leaves the first kiss date unchanged.
        press(R.id.menu_actions);
        tap(R.string.kiss_baby);
        idle(5);
        assertEquals(kissed, baby().getKissDate());

        press(R.id.menu_actions);
        // Say mama is not owned here, so no spinner appears and the buy dialog shows instead.
        row(R.string.say_mama).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.baby_action_spinner).getVisibility());
        assertEquals(screen.getString(R.string.buy_clothing, 7), dialog());

        // Two massages in a row: the second is refused with the dont_need_massage log.
        screen.onMassage();
        screen.onMassage();
        assertTrue(logged(R.string.dont_need_massage));
    }

    @Test
    public void aShortBalanceBuysNothing() {
        // A balance of 2 is below the nanny's 3 and tickle's 7.
        newGame(2);

        press(R.id.menu_actions);
        tap(R.string.hire_nanny);
        screen.findViewById(R.id.action).performClick();
        frame();
        assertFalse(baby().isNannyHired());
        assertEquals(screen.getString(R.string.not_enough_credits_for_nanny), dialog());
        // The negative button of the not-enough-credits dialog leads to the shop screen.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ShopActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        press(R.id.menu_actions);
        // Confirming the purchase with too little balance shows no_credits and leaves both the
        // balance and the owned products as they were.
        tap(R.string.tickle);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.no_credits), dialog());
        assertEquals(2, screen.getUserProfile().getBalance());
        assertFalse(screen.getUserProfile().getProductIds().contains(1003));
    }
}
