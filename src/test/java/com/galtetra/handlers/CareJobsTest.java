/*
 * Tests the care and clothing jobs by driving BabyActivity under Robolectric with frames paused,
 * checking the baby's fields, log titles, sounds, views and the user's store items. start builds a
 * fresh game and puts it in the static field a, and every helper acts through a, so a second start
 * in a test moves all later steps onto the new game. Touch helpers turn view bounds relative to
 * the root layout into MotionEvents, sharing downTime within one gesture. idle moves the looper
 * clock in 15 ms frames. Where the game counts by the wall clock, tests also sleep the thread.
 */
package com.galtetra.handlers;

import static com.galtetra.Host.dialog;
import static com.galtetra.Host.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.PaidStore;
import com.galtetra.CoreApplication;
import com.galtetra.Host;
import com.galtetra.activities.BabyActionsTest;
import com.galtetra.activities.BabyActivity;
import com.galtetra.activities.BabyShopActivity;
import com.galtetra.activities.GameMenuActivity;
import com.galtetra.activities.GameSettingsActivity;
import com.galtetra.activities.LoginActivity;
import com.galtetra.controls.CustomProgressBar;
import com.galtetra.controls.ResourceProgressBar;
import com.galtetra.entities.Baby;
import com.galtetra.entities.BabyLog;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.Clothing;
import com.galtetra.enums.DiaperType;
import com.galtetra.enums.Food;
import com.galtetra.enums.Location;
import com.galtetra.utils.BabyUtils;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The CARE and CLOTHING jobs of the baby screen, reached as a user reaches them: an anonymous
 * new game, the toolbar menus, drags as touch events on the screen and shakes as accelerometer
 * events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.galtetra.listeners", "com.galtetra.controls"})
public class CareJobsTest {

    // The current baby screen, set by start and read by every static helper.
    static BabyActivity a;
    // Set on ACTION_DOWN and reused by the moves and ups that follow, so that they form one
    // gesture.
    private static long downTime;

    @Before
    public void setUp() {
        Host.setUp();
        // A looping player doubles its pending events each period under Robolectric, and a running
        // animation moves the clock on every frame unless frames wait for the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Undoes the paused frames before Host resets the rest.
        ShadowChoreographer.reset();
        Host.tearDown();
    }

    /** Plays anonymously with the given store purchases, and starts a new game. */
    static void start(boolean levelTwo, String... skus) {
        for (String sku : skus) {
            // Owned before login, so the purchases are there when the new game starts.
            PaidStore.own(sku);
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.skip_registration).performClick();
        // Each screen change is followed by 100 ms, so the next screen is started before follow
        // reaches it.
        idle(100);
        Activity menu = follow(login, GameMenuActivity.class);
        idle(100);
        menu.findViewById(R.id.menu_new_game).performClick();
        Activity settings = follow(menu, GameSettingsActivity.class);
        idle(100);
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Ann");
        if (levelTwo) {
            // Level two is picked before continuing, when asked for.
            settings.findViewById(R.id.level_two).performClick();
        }
        settings.findViewById(R.id.continue_btn).performClick();
        a = follow(settings, BabyActivity.class);
        // The new baby screen is given 1.5 s to settle.
        idle(1500);
    }

    /**
     * Moves the clock a frame (15 ms) at a time. A paused frame comes only as the clock passes it,
     * and until then its barrier holds the looper's other messages, so a warmer's ticks ran late.
     */
    static void idle(long ms) {
        // For example, 50 ms runs steps of 15, 15, 15 and 5; 0 runs none.
        for (long step = 0; step < ms; step += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(15, ms - step)));
        }
    }

    static Baby baby() {
        return a.getBaby();
    }

    static ViewGroup root() {
        return (ViewGroup) a.findViewById(R.id.baby_layout);
    }

    static UserProfile user() {
        // The profile is read from the application rather than from the baby screen.
        return ((CoreApplication) a.getApplication()).getUserProfile();
    }

    static boolean logged(int text) {
        for (BabyLog log : baby().getLogs()) {
            // getString is the receiver, so a log with a null title does not throw.
            if (a.getString(text).equals(log.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /** Taps a toolbar button, then the menu row with the given title. */
    static void menu(int toolbar, int title) {
        // 50 ms lets the menu open before its row is sought.
        a.findViewById(toolbar).performClick();
        idle(50);
        row(title);
    }

    static void row(int title) {
        // The row's text view is found by id and text. The failure message lists the visible
        // texts, and the click goes to the text's parent view.
        View row = find(root(), a.getString(title));
        assertNotNull(a.getString(title) + " in " + Host.visibleTexts(a), row);
        ((View) row.getParent()).performClick();
        idle(50);
    }

    private static View find(View view, String text) {
        // Depth-first and in child order; the first match wins. Any view with the id menu_item is
        // cast to TextView.
        if (view.getId() == R.id.menu_item && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the button so labelled on the newest showing dialog that has it. */
    static void press(int label) {
        // Walks from the newest shown dialog back to the oldest, skipping those no longer showing.
        // which −3, −2 and −1 are the neutral, negative and positive buttons. When no button
        // carries the label, it throws.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            for (int which = -3; dialog.isShowing() && dialog instanceof AlertDialog && which < 0; which++) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && a.getString(label).contentEquals(button.getText())) {
                    button.performClick();
                    // A dialog that the click shows holds the looper's messages until its first frame.
                    idle(100);
                    idle(100);
                    return;
                }
            }
        }
        throw new AssertionError("no dialog button " + a.getString(label));
    }

    /** A touch event on the baby screen, at a point of the screen's root layout. */
    static void touch(int action, double x, double y) {
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts here; moves and ups that come later keep this down time.
            downTime = SystemClock.uptimeMillis();
        }
        // Coordinates are relative to the root layout, and the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, (float) x, (float) y, 0);
        root().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Where a view lies on the screen's root layout. */
    static Rect bounds(View view) {
        // Window location minus the root's. For a view at (120, 300) in the window with the root
        // at (0, 80), the rect starts at (120, 220).
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        root().getLocationInWindow(origin);
        int left = at[0] - origin[0];
        int top = at[1] - origin[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    /** Puts a finger on a view. */
    static void pick(View view) {
        idle(50);
        Rect rect = bounds(view);
        // Grabs at the centre across, 8 px below the top, or half the height when that is less: a
        // view 10 px high is held 5 px down.
        touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.top + Math.min(8, rect.height() / 2));
        idle(20);
    }

    /** Drags the held view so that its point at fractions (fx, fy) comes to (x, y). */
    static void move(View view, double fx, double fy, double x, double y) {
        // Moves the finger so that the view's fraction point, measured from its centre, lands on
        // (x, y). For a view 70 px wide with fx 5/7, the point lies 50 px in and the centre 35 px
        // in, so the finger goes to x − 15.
        touch(MotionEvent.ACTION_MOVE, x - view.getWidth() * fx + view.getWidth() / 2.0,
                y - view.getHeight() * fy + view.getHeight() / 2.0);
        idle(20);
    }

    /** A point of a view, by fractions of its size. */
    static double[] at(View view, double fx, double fy) {
        Rect rect = bounds(view);
        // For example, fx 0.5 and fy 0 give the middle of the view's top edge.
        return new double[] {rect.left + rect.width() * fx, rect.top + rect.height() * fy};
    }

    /** The image that the screen shows from a drawable, among the root's children. */
    static ImageView image(int drawable) {
        // Only the root's direct children are searched, by the resource the drawable was created
        // from; null when none matches.
        for (int i = 0; i < root().getChildCount(); i++) {
            View child = root().getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == drawable) {
                return (ImageView) child;
            }
        }
        return null;
    }

    /** Wipes the held view over the body, in rows from top to bottom, keeping clear of the eyes. */
    static void wipe(View held, double fromRow, double toRow) {
        View body = a.findViewById(R.id.body_back);
        Rect eyes = bounds(body);
        // The eye band runs from 16/89 to 24/89 of the body's height below its top. For a body 890
        // px high, that is 160 to 240 px down.
        eyes.set(eyes.left, eyes.top + body.getHeight() * 16 / 89, eyes.right, eyes.top + body.getHeight() * 24 / 89);
        // Rows go every 0.02 of the height and columns every 0.05 from 0.05 to 0.95. A point is
        // touched only when the held view's half height would stay clear of the eye band.
        for (double fy = fromRow; fy <= toRow; fy += 0.02) {
            for (double fx = 0.05; fx <= 0.95; fx += 0.05) {
                double[] p = at(body, fx, fy);
                double half = held.getHeight() / 2.0;
                if (p[1] + half <= eyes.top || p[1] - half >= eyes.bottom) {
                    touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
                }
            }
        }
        idle(20);
    }

    static Rect mouth() {
        return BabyUtils.getMouthRect(a.findViewById(R.id.face));
    }

    /** Takes the bottle to the mouth by its drinking point (fx, fy), and keeps it there. */
    static void drink(View bottle, double fx, double fy) {
        pick(bottle);
        // The finger is not lifted, so the bottle stays at the mouth until release.
        move(bottle, fx, fy, mouth().centerX(), mouth().centerY());
    }

    static void release() {
        // Ends the gesture started by the last pick; the position plays no part in the checks.
        touch(MotionEvent.ACTION_UP, 0, 0);
        idle(50);
    }

    static RecyclerView foodList() {
        // The food list sits inside the view tagged as the feeding view.
        return (RecyclerView) root().findViewWithTag(FeedBabyHandler.FEEDING_VIEW).findViewById(R.id.feeding);
    }

    /** At the feeding table, picks milk and warms it for some seconds, then takes it off the warmer. */
    static void warmMilk(int seconds) {
        menu(R.id.menu_care, R.string.feed_baby);
        idle(50);
        // Item 0 is picked, and 600 ms lets the warmer come up before it is started.
        foodList().getChildAt(0).performClick();
        idle(600);
        // The warm button is pressed twice, which starts and stops the warming; 0 seconds stops it
        // at once. The device is then tapped.
        root().findViewById(R.id.warm_button).performClick();
        idle(seconds * 1000L);
        root().findViewById(R.id.warm_button).performClick();
        idle(50);
        root().findViewById(R.id.warmup_device).performClick();
        idle(50);
    }

    /** Leaves the feeding table by its back button. */
    static void leaveTable() {
        // Presses the back button until no feeding view is left, 50 ms after each press.
        while (root().findViewWithTag(FeedBabyHandler.FEEDING_VIEW) != null) {
            root().findViewWithTag(FeedBabyHandler.FEEDING_VIEW).findViewById(R.id.bottom_action).performClick();
            idle(50);
        }
    }

    /** Warms the bath water for some seconds, then starts the bath. */
    static void warmBath(int seconds) {
        menu(R.id.menu_care, R.string.bathe_baby);
        // The same start, wait and stop as for milk, but on the bath menu.
        root().findViewById(R.id.warm_button).performClick();
        idle(seconds * 1000L);
        root().findViewById(R.id.warm_button).performClick();
        idle(50);
        root().findViewById(R.id.warmup_device).performClick();
        idle(50);
    }

    /** Buys an item of the baby shop's shelf with credits, from the store button. */
    static void buyInShop(int shelf, int index) {
        a.findViewById(R.id.menu_store).performClick();
        idle(50);
        root().findViewById(R.id.baby_shop_button).performClick();
        Activity shop = follow(a, BabyShopActivity.class);
        ((ViewGroup) shop.findViewById(shelf)).getChildAt(index).performClick();
        shadowOf(shop.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.buy).performClick();
        idle(100);
    }

    /** Takes the baby out to the playground, then on to the park. */
    static void walkToThePark() {
        menu(R.id.menu_actions, R.string.take_for_a_walk);
        row(R.string.playground);
        // The playground takes 2.1 s. A dialog there is dismissed by cancel, and the park then
        // takes 4.1 s.
        idle(2100);
        press(R.string.cancel);
        a.findViewById(R.id.menu_park).performClick();
        idle(4100);
    }

    static void enableAccessibility() {
        // Makes the accessibility manager report itself enabled, which the following tests use to
        // run the jobs without touch.
        shadowOf((AccessibilityManager) a.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
    }

    @Test
    public void milkIsWarmedAndDrunkFromTheBottleUntilTheBabyIsFull() {
        start(false);
        // Half hunger. The food level must be under 70 before the feed and above 95 after it.
        baby().hungerAcc = 50;
        idle(1000);
        int before = a.getFoodLevel();
        warmMilk(15);
        View bottle = root().findViewWithTag("foodBabyTag");
        // The drinking point is 5/7 across the bottle's top edge.
        drink(bottle, 5.0 / 7, 0);
        assertEquals(Food.BOTTLE, baby().getFood());
        assertTrue(logged(R.string.so_tasty));
        // Taken 60 px above the mouth and back again, while the finger is kept down.
        move(bottle, 5.0 / 7, 0, mouth().centerX(), mouth().top - 60);
        move(bottle, 5.0 / 7, 0, mouth().centerX(), mouth().centerY());
        // The baby drinks itself full with the bottle at the mouth, and is fed when it is dropped.
        idle(25000);
        release();

        // The message shows the level before and after.
        assertTrue(before + " -> " + a.getFoodLevel(), a.getFoodLevel() > 95 && before < 70);
        assertTrue(logged(R.string.dont_feel_eating));
        assertTrue(baby().justAte());
        assertNull(root().findViewWithTag("foodBabyTag"));
        assertEquals(Location.FEEDING_TABLE, baby().getLocation());
        leaveTable();
        assertEquals(Location.ROOM, baby().getLocation());
    }

    @Test
    public void aCancelledWarmerLeavesTheNextOneBoiling() {
        start(false);
        menu(R.id.menu_care, R.string.bathe_baby);
        root().findViewById(R.id.warm_button).performClick();
        // The first warming runs 5 s and is cancelled before the second one runs 46 s.
        idle(5000);
        BabyActionsTest.cancel(a);
        menu(R.id.menu_care, R.string.bathe_baby);
        root().findViewById(R.id.warm_button).performClick();
        idle(46000);
        assertTrue(a.isPlaying(R.raw.boiling_water));
    }

    @Test
    public void milkOrBathWaterWarmedTooLongBreaksTheGame() {
        start(false);
        // Forty-five seconds on the warmer break the game. A second start then replaces the broken
        // game for the bath.
        warmMilk(45);
        assertTrue(baby().isBroken());
        assertTrue(logged(R.string.milk_too_hot));
        start(false);
        warmBath(45);
        assertTrue(baby().isBroken());
        assertTrue(logged(R.string.water_too_hot));
    }

    @Test
    public void warmingPausedAndResumedGoesOnFromWhereItStopped() {
        start(false);
        menu(R.id.menu_care, R.string.feed_baby);
        foodList().getChildAt(0).performClick();
        idle(600);
        View warm = root().findViewById(R.id.warm_button);
        CustomProgressBar bar = (CustomProgressBar) root().findViewById(R.id.temperature_bar);
        warm.performClick();
        idle(5000);
        warm.performClick();
        idle(20000);
        warm.performClick();
        idle(100);
        // Ten quick presses leave the warmer as it was, each pair stopping and starting it.
        for (int i = 0; i < 5; i++) {
            warm.performClick();
            warm.performClick();
        }
        idle(10000);
        // 5 s, a 20 s pause, five quick pauses and 10 s more: 15 s of warming, two points a second.
        assertEquals(30, bar.getProgress());

        // The bar blinks at 30; taken off the screen, it blinks no more.
        ImageView mark = (ImageView) bar.findViewById(R.id.mark);
        warm.performClick();
        idle(50);
        root().findViewById(R.id.warmup_device).performClick();
        // Records the mark's drawable once the device is taken off, and checks 400 ms later that
        // it has not changed.
        int shown = shadowOf(mark.getDrawable()).getCreatedFromResId();
        idle(400);
        assertEquals(shown, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFoodBarShowsItsShareOfTheTicks() {
        start(false);
        ResourceProgressBar food = (ResourceProgressBar) a.findViewById(R.id.progress_food).findViewById(R.id.progress_item);
        food.setProgress(50);
        final RectF clip = new RectF();
        // The canvas records the bounds of any clip path rather than clipping. At progress 50 the
        // right edge must be at half the bar's width, within 1 px.
        food.draw(new Canvas() {
            @Override
            public boolean clipPath(Path path) {
                path.computeBounds(clip, true);
                return true;
            }
        });
        assertEquals(food.getWidth() / 2f, clip.right, 1);
    }

    @Test
    public void waterIsBoughtWithCreditsThenDrunk() {
        // The credits are owned from the start, so the price of 7 leaves 13 − 7 = 6.
        start(false, "buy10credits");
        menu(R.id.menu_care, R.string.feed_baby);
        foodList().getChildAt(1).performClick();
        press(R.string.buy);
        assertTrue(user().getProductIds().contains(4001));
        assertEquals(13 - 7, user().getBalance());
        idle(50);
        // The item's star is hidden once it is owned.
        assertEquals(View.INVISIBLE, foodList().getChildAt(1).findViewById(R.id.food_star).getVisibility());
        foodList().getChildAt(1).performClick();
        idle(600);
        drink(root().findViewWithTag("foodBabyTag"), 0.5, 0);
        release();

        assertTrue(logged(R.string.water_drinking));
        assertTrue(baby().justAte());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void juiceAndPureeAreUsedUpAndTheNapkinWipesTheSmears() {
        // Level two with its unlock owned offers four foods.
        start(true, "unlock_level_two");
        menu(R.id.menu_care, R.string.feed_baby);
        assertEquals(4, foodList().getAdapter().getItemCount());
        foodList().getChildAt(2).performClick();
        idle(100);
        idle(600);
        // Picking item 2 leaves one of product 301.
        assertEquals(1, user().getProductQuantity(301));
        drink(root().findViewWithTag("foodBabyTag"), 0, 0.5);
        release();
        assertTrue(baby().justAte());

        root().findViewWithTag(FeedBabyHandler.FEEDING_VIEW).findViewById(R.id.toggle_food_items).performClick();
        idle(600);
        foodList().getChildAt(3).performClick();
        idle(100);
        idle(600);
        assertEquals(1, user().getProductQuantity(201));
        View spoon = root().findViewWithTag("SPOON");
        View plate = root().findViewWithTag("PLATE");
        pick(spoon);
        // Four trips of the spoon from the plate to the mouth, with each move sent twice.
        for (int i = 0; i < 4; i++) {
            double[] p = at(plate, 0.5, 0.3);
            move(spoon, 0, 0, p[0], p[1]);
            move(spoon, 0, 0, p[0], p[1]);
            move(spoon, 0, 0, mouth().centerX(), mouth().centerY());
            move(spoon, 0, 0, mouth().centerX(), mouth().centerY());
        }
        // The spoon is dropped 40 px below the mouth; a smear appears and the spoon is gone.
        move(spoon, 0, 0, mouth().centerX(), mouth().bottom + 40);
        release();
        assertNull(root().findViewWithTag("SPOON"));
        assertTrue(root().findViewWithTag("SPOT") != null);

        root().findViewWithTag("NAPKIN_ICON").performClick();
        idle(50);
        View napkin = root().findViewWithTag("NAPKIN");
        pick(napkin);
        // Up to 40 passes. Each lands on a smear, then goes a quarter of the root's height toward
        // its centre, until no smear is left.
        for (int i = 0; i < 40 && root().findViewWithTag("SPOT") != null; i++) {
            double[] p = at(root().findViewWithTag("SPOT"), 0.5, 0.5);
            move(napkin, 0.5, 0.5, p[0], p[1]);
            move(napkin, 0.5, 0.5, p[0], p[1] > root().getHeight() / 2 ? p[1] - root().getHeight() / 4 : p[1] + root().getHeight() / 4);
        }
        release();
        assertNull(root().findViewWithTag("SPOT"));
        assertTrue(logged(R.string.napkin_log));
    }

    @Test
    public void outdoorsWaterIsGivenAndJuiceWaitsForAnOlderBaby() {
        start(false);
        walkToThePark();
        assertEquals(Location.PARK, baby().getLocation());

        menu(R.id.menu_location_care, R.string.feed_baby);
        row(R.string.juice);
        // Outdoors, juice is refused with a dialog, and water is offered instead.
        assertEquals(a.getString(R.string.juice_not_available), dialog());
        menu(R.id.menu_location_care, R.string.feed_baby);
        row(R.string.bottle_water);
        drink(root().findViewWithTag("foodBabyTag"), 0.5, 0);
        release();

        assertTrue(baby().justAte());
        assertNull(root().findViewWithTag("foodBabyTag"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_container).getVisibility());
        assertFalse(baby().isFeeding());
    }

    @Test
    public void shakingThePhoneAfterAFeedBurpsTheBaby() {
        start(false);
        warmMilk(15);
        drink(root().findViewWithTag("foodBabyTag"), 5.0 / 7, 0);
        release();
        leaveTable();
        menu(R.id.menu_care, R.string.burp);
        idle(3100);

        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Up to 300 readings of ±12 on every axis, 150 ms apart, or 45 s at most. It stops as soon
        // as the baby no longer counts as just fed.
        for (int i = 0; i < 300 && baby().justAte(); i++) {
            float value = i % 2 == 0 ? 12 : -12;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {value, value, value}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            idle(150);
        }
        assertFalse(baby().justAte());
        assertTrue(logged(R.string.feeling_better));
        assertTrue(a.isPlaying(R.raw.burp));
    }

    @Test
    public void aTiredBabyFallsAsleepAndIsWokenFromTheMenu() {
        start(false);
        // Full tiredness puts the baby to sleep within a second.
        baby().tiredAcc = 100;
        idle(1000);
        assertTrue(baby().isAsleep());
        assertTrue(logged(R.string.so_sleepy));
        menu(R.id.menu_care, R.string.wake_up);
        idle(2100);

        assertFalse(baby().isAsleep());
        assertTrue(logged(R.string.just_woke_up));
    }

    @Test
    public void theThermometerHeldOnTheBodyTakesTheTemperature() {
        start(false);
        menu(R.id.menu_care, R.string.measure_temperature);
        View thermometer = root().findViewWithTag("temperatureTag");
        pick(thermometer);
        // On is 35% down the body, off is 10% down.
        double[] on = at(a.findViewById(R.id.body_back), 0.4, 0.35);
        double[] off = at(a.findViewById(R.id.body_back), 0.4, 0.1);
        move(thermometer, 0, 0, on[0], on[1]);
        // Five seconds on the body and then a cancel. Six more seconds still log nothing.
        idle(5000);
        // Cancelled midway, the measurement reports nothing; the next one starts afresh.
        BabyActionsTest.cancel(a);
        idle(6000);
        assertFalse(logged(R.string.healthy));
        menu(R.id.menu_care, R.string.measure_temperature);
        thermometer = root().findViewWithTag("temperatureTag");
        pick(thermometer);
        move(thermometer, 0, 0, on[0], on[1]);
        // Five seconds on and five off log nothing; six more on finish the measurement.
        idle(5000);
        move(thermometer, 0, 0, off[0], off[1]);
        idle(5000);
        assertFalse(logged(R.string.healthy));
        move(thermometer, 0, 0, on[0], on[1]);
        idle(6000);

        assertTrue(logged(R.string.healthy));
        assertNull(root().findViewWithTag("temperatureTag"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_container).getVisibility());
    }

    @Test
    public void withAccessibilityTheTemperatureAndTheBathRunByThemselves() throws InterruptedException {
        start(false);
        enableAccessibility();
        menu(R.id.menu_care, R.string.measure_temperature);
        idle(5000);
        BabyActionsTest.cancel(a);
        idle(6000);
        assertFalse(logged(R.string.healthy));
        menu(R.id.menu_care, R.string.measure_temperature);
        // Without touch, 10.1 s of clock finish the measurement.
        idle(10100);
        assertTrue(logged(R.string.healthy));
        BabyActionsTest.rub(a);
        assertNotNull(baby().getMassageDate());

        warmBath(15);
        press(R.string.ok);
        assertEquals(Location.BATH, baby().getLocation());
        idle(7100);
        assertTrue(logged(R.string.so_clean));
        assertEquals(Location.ROOM, baby().getLocation());

        // A bath torn down with its screen is never reported as done.
        baby().hygieneAcc = 20;
        warmBath(15);
        press(R.string.ok);
        // The screen is left, as the system ends it, through the controller that built it.
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(a), "controller")).pause().stop().destroy();
        idle(7100);
        // Below 100 shows that the destroyed bath did not clean the baby.
        assertTrue(baby().hygieneAcc < 100);
    }

    @Test
    public void withAccessibilityTheBottleOutdoorsIsDrunkWithNoTouch() throws InterruptedException {
        start(false);
        enableAccessibility();
        walkToThePark();
        baby().hungerAcc = 20;
        menu(R.id.menu_location_care, R.string.feed_baby);
        row(R.string.bottle_water);
        idle(50);
        View bottle = root().findViewWithTag("foodBabyTag");
        // The bottle must cover the point 10 px above the mouth's centre without being touched.
        assertTrue(bounds(bottle) + " " + mouth(), bounds(bottle).contains(mouth().centerX(), mouth().centerY() - 10));
        assertEquals(Food.BOTTLE, baby().getFood());
        // The feed's two seconds at the least count by the wall clock.
        Thread.sleep(2100);
        idle(12000);

        assertTrue(baby().justAte());
        assertNull(root().findViewWithTag("foodBabyTag"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_container).getVisibility());
        assertFalse(baby().isFeeding());

        // A cancelled bottle stops the drink, and its feed never completes, not even at home.
        baby().hungerAcc = 100;
        menu(R.id.menu_location_care, R.string.feed_baby);
        row(R.string.bottle_water);
        BabyActionsTest.cancel(a);
        assertEquals(Food.NONE, baby().getFood());
        a.findViewById(R.id.menu_home).performClick();
        // The wall clock and 61 s of looper clock pass, and the baby is still not fed.
        Thread.sleep(2100);
        idle(61000);
        assertFalse(baby().justAte());
    }

    @Test
    public void theBathIsWarmedThenSpongeTowelAndOilCleanTheBabyWithTheDuckOwned() throws InterruptedException {
        start(false, "buy10credits");
        // Item 1 of shelf two is product 3203.
        buyInShop(R.id.shelf_two, 1);
        assertTrue(user().getProductIds().contains(3203));
        warmBath(15);
        press(R.string.ok);
        assertEquals(Location.BATH, baby().getLocation());
        ImageView duck = image(R.drawable.duck);
        duck.performClick();
        assertTrue(a.isPlaying(R.raw.duck));

        ImageView sponge = image(R.drawable.sponge);
        pick(sponge);
        wipe(sponge, 0, 1);
        release();
        assertNull(image(R.drawable.sponge));
        ImageView towel = image(R.drawable.towel);
        pick(towel);
        wipe(towel, 0, 1);
        release();
        assertNull(image(R.drawable.towel));
        oil();
        idle(3100);

        assertTrue(logged(R.string.so_clean));
        // Sponge, towel and oil bring hygiene to 100, within 0.1.
        assertEquals(100.0, baby().hygieneAcc, 0.1);
        assertEquals(Location.ROOM, baby().getLocation());
        assertNull(image(R.drawable.duck));
    }

    /** Holds the oil a second over each of the five oiled areas of the body. */
    static void oil() throws InterruptedException {
        ImageView oil = image(R.drawable.oil);
        View body = a.findViewById(R.id.body_back);
        pick(oil);
        // Fractions of the body's width and height for the five areas.
        double[][] areas = {{0.25, 0.3}, {0.15, 0.45}, {0.55, 0.45}, {0.15, 0.7}, {0.65, 0.7}};
        for (double[] area : areas) {
            double[] p = at(body, area[0], area[1]);
            move(oil, 0, 0, p[0], p[1]);
            // The oil counts by the wall clock.
            Thread.sleep(1050);
            // A 2 px nudge after the second sends another move at the same area.
            move(oil, 0, 0, p[0] + 2, p[1] + 2);
        }
        release();
    }

    @Test
    public void medicineCuresTheBabyAndTheDoctorIsCalledWhenItFallsSickAgain() {
        start(false, "buy10credits");
        // No warming at all makes the baby sick.
        warmMilk(0);
        assertTrue(baby().isSick());
        leaveTable();
        menu(R.id.menu_care, R.string.give_medicine);
        idle(7100);
        assertFalse(baby().isSick());
        assertTrue(logged(R.string.recovered_from_sickness));
        menu(R.id.menu_care, R.string.give_medicine);
        assertEquals(a.getString(R.string.healthy), dialog());

        warmMilk(0);
        assertTrue(baby().isSick());
        leaveTable();
        // When the baby falls sick again, a dialog offers the doctor. Calling it is then bought as
        // product 1006.
        press(R.string.call_doctor);
        press(R.string.buy);
        assertTrue(user().getProductIds().contains(1006));
        assertNotNull(a.findViewById(R.id.heart));
        idle(8600);

        assertFalse(baby().isSick());
        assertTrue(logged(R.string.healthy));
    }

    @Test
    public void theDiaperIsChangedWithNapkinPowderAndAPremiumDiaper() {
        start(false, "buy10credits");
        // Item 0 of shelf one is one of product 5001, which the change uses up.
        buyInShop(R.id.shelf_one, 0);
        assertEquals(1, user().getProductQuantity(5001));
        menu(R.id.menu_clothing, R.string.take_off_clothes);
        idle(4100);
        assertEquals(Clothing.DIAPER, baby().getClothing());
        // Zero soils the diaper within a second.
        baby().defecateAcc = 0;
        idle(1000);
        assertNotNull(a.findViewById(R.id.diaper_curve_1));
        // Defecating draws the next wetting at random, at times at once, which undoes the wipe.
        baby().urinateAcc = 100;

        menu(R.id.menu_clothing, R.string.change_diaper);
        assertEquals(Location.CHANGING_TABLE, baby().getLocation());
        View diaper = a.findViewById(R.id.diaper);
        // Right 60 px, left 60 px, then right 70 and down 10 take the diaper off.
        swipe(diaper, 60, 0);
        swipe(diaper, -60, 0);
        swipe(diaper, 70, 10);
        assertEquals(Clothing.NAKED, baby().getClothing());
        assertTrue(logged(R.string.old_diaper_away));

        wipeDustAndPickADiaper();
        // The new diaper is dropped 64% down the body, at its centre.
        double[] centre = at(a.findViewById(R.id.body_back), 0.5, 0.64);
        touch(MotionEvent.ACTION_MOVE, centre[0], centre[1]);
        idle(100);
        release();

        assertEquals(Clothing.DIAPER, baby().getClothing());
        assertEquals(DiaperType.PREMIUM, baby().getDiaperType());
        assertEquals(0, user().getProductQuantity(5001));
        assertTrue(logged(R.string.new_diaper_feels_nice));
        assertNull(a.findViewById(R.id.diaper_curve_1));
        assertEquals(Location.ROOM, baby().getLocation());
    }

    /** Wipes with a napkin, dusts with the powder, then takes a new diaper from the box. */
    static void wipeDustAndPickADiaper() {
        idle(50);
        pick(root().findViewWithTag("napkins"));
        // The napkin and the powder each go over the rows from 50% to 75% of the body.
        wipe(root().findViewWithTag("napkin"), 0.5, 0.75);
        release();
        assertTrue(logged(R.string.used_wet_wipe));
        View powder = root().findViewWithTag("dusting");
        pick(powder);
        wipe(powder, 0.5, 0.75);
        release();
        assertTrue(logged(R.string.used_dusting_powder));
        pick(root().findViewWithTag("diapers"));
    }

    @Test
    public void withAccessibilityOneLongSwipeTakesTheDiaperOffAndCancelClearsTheNewDiaper() {
        start(false);
        menu(R.id.menu_clothing, R.string.take_off_clothes);
        idle(4100);
        enableAccessibility();
        menu(R.id.menu_clothing, R.string.change_diaper);
        View diaper = a.findViewById(R.id.diaper);
        // With accessibility on, one swipe wider than the diaper takes it off.
        swipe(diaper, diaper.getWidth() + 10, 0);
        assertEquals(Clothing.NAKED, baby().getClothing());
        wipeDustAndPickADiaper();
        release();
        assertNotNull(root().findViewWithTag("diaper"));
        BabyActionsTest.cancel(a);

        assertNull(root().findViewWithTag("diaper"));
        assertEquals(Clothing.NAKED, baby().getClothing());
    }

    /** A swipe over a view, from its centre. */
    static void swipe(View view, int dx, int dy) {
        Rect rect = bounds(view);
        // Only a down and an up, with no moves in between.
        touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(MotionEvent.ACTION_UP, rect.centerX() + dx, rect.centerY() + dy);
        idle(50);
    }
}
