/*
 * Drives the toy and clothing menus of a started game under Robolectric and checks the baby's
 * state, its log, the views and the sounds prepared. setUp resets Host, records every media source
 * whose info is asked for in played, and builds the game through the login, settings and baby
 * screens, pausing frames afterwards. Tests then tap menu rows, press dialog buttons and feed
 * accelerometer readings, and idle moves the main looper's clock in 100 ms steps between them.
 * Paid items need buyCredits first, and buyCredits expects the balance to be 13 once the ten
 * credits are in.
 */
package com.galtetra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.PaidStore;
import com.galtetra.Host;
import com.galtetra.entities.BabyLog;
import com.galtetra.entities.Wear;
import com.galtetra.enums.Clothing;
import com.galtetra.enums.Mood;
import com.galtetra.enums.Toy;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the TOY and CLOTHING menus (J28-J32), as a user runs them: an anonymous player
 * starts a new game, opens the menus on the baby screen, buys paid items with credits bought in
 * the shop, shakes and sways the phone. The shake and sway detectors read the emulated clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.galtetra.listeners.ShakeListener", "com.galtetra.handlers.LullHandler"})
public class ToyJobsTest {

    /** The device's music: what the host's media store lists. */
    public static class MusicStore extends ContentProvider {
        /**
         * Ignores the uri, selection and sort and returns the same two rows each time, in the
         * columns the caller asks for. The projection must name two columns, or addRow rejects a
         * row of two values. The list test expects "Mozart" at position 1, so the row order
         * matters.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Brahms", "/sdcard/Music/brahms.mp3"});
            cursor.addRow(new Object[] {"Mozart", "/sdcard/Music/mozart.mp3"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created and ready for queries.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // Every data source whose media info the player asked for, in order, with duplicates. Tests
    // clear it when only later plays should count.
    final List<DataSource> played = new ArrayList<>();
    BabyActivity game;
    // Kept so a test can drive the baby screen through pause, stop and destroy.
    ActivityController<BabyActivity> gameController;

    @Before
    public void setUp() {
        // Host.setUp comes before the provider and the game are set up; tearDown pairs it with
        // Host.tearDown.
        Host.setUp();
        // Robolectric posts a looping player's next loop twice, so the looping sleep sound lasts a day.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // The sleep sound is given 86 400 000 ms, one day. Every other source lasts 500 ms, so
            // it completes within the 600 ms or more that the tests idle after starting it.
            return new ShadowMediaPlayer.MediaInfo(source.equals(raw(R.raw.sleeping)) ? 86400000 : 500, 0);
        });
        // Each test begins on the baby screen with frames paused, so views come and go only as
        // idle moves the clock.
        startGame();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void toyIsShownDraggedPlaysLiftsTheMoodAndWearsOut() {
        // Brings the balance from 3 to 13 before the paid teddy bear.
        buyCredits();
        openToys();
        tap(R.string.give_toy);
        tap(R.string.teddy_bear);
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        // The price in the buy dialog is 7 credits, and 13 − 7 leaves the balance of 6 checked
        // below.
        assertEquals(game.getString(R.string.buy_clothing, 7), shadowOf(buy).getMessage());
        buy();

        assertEquals(6, game.getUserProfile().getBalance());
        assertTrue(logged(R.string.favorite_toy));
        assertEquals(Toy.TEDDY_BEAR, game.baby.getToy());
        View toy = game.findViewById(R.id.baby_layout).findViewWithTag("toyTag");
        View root = game.findViewById(R.id.baby_layout);
        // The drag starts on the toy itself and moves on the root to its centre. A left margin
        // above 0 proves that the layout followed the finger.
        toy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                root.getWidth() / 2, root.getHeight() / 2, 0));
        assertTrue(((RelativeLayout.LayoutParams) toy.getLayoutParams()).leftMargin > 0);

        // Six seconds of clock end the play: the laugh is prepared, the toy view leaves the layout
        // and the mood turns happy.
        idle(Duration.ofSeconds(6));
        assertTrue(played(R.raw.baby_laught_teddybear));
        assertNull(root.findViewWithTag("toyTag"));
        assertEquals(Mood.HAPPY, game.baby.getMood());

        // Forty minutes of clock are enough for the toy to break and be taken away.
        idle(Duration.ofMinutes(40));
        assertTrue(logged(R.string.toy_broke));
        assertEquals(Toy.NONE, game.baby.getToy());
    }

    @Test
    public void shakenRattlePlaysAndTheBabyAnswers() {
        openToys();
        tap(R.string.shake_rattle);
        tap(R.string.rattle_common);
        assertNotNull(game.findViewById(R.id.blur_img));

        // One reading with force 0, the phone held still, is not enough to sound the rattle.
        motion(1, 150, 0f);
        assertFalse(played(R.raw.toys_rattle));
        // Four readings of ±20 at 150 ms are enough. Afterwards the blur is gone and no listener
        // is left on the sensor manager.
        shake(4);
        assertTrue(played(R.raw.toys_rattle));
        assertTrue(logged(R.string.rattle_completed));
        assertEquals(Toy.RATTLE, game.baby.getToy());
        assertNull(game.findViewById(R.id.blur_img));
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
    }

    @Test
    public void boughtMobileTurnsWithMusicAndSendsATiredBabyToSleep() {
        // The first use of the mobile only buys it, so its sticks never appear. A second use, with
        // the baby tired, runs it.
        buyCredits();
        openToys();
        tap(R.string.use_baby_mobile);
        buy();
        assertNull(game.findViewById(R.id.stick_1));

        game.baby.tiredAcc = 80;
        openToys();
        tap(R.string.use_baby_mobile);
        assertNotNull(game.findViewById(R.id.stick_1).getAnimation());
        assertTrue(played(R.raw.baby_mobile));

        // 600 ms passes the 500 ms that the mobile's sound lasts, and the baby falls asleep with
        // the sticks removed.
        idle(Duration.ofMillis(600));
        assertTrue(logged(R.string.mobile_log));
        assertTrue(game.baby.isAsleep());
        assertNull(game.findViewById(R.id.stick_1));
    }

    @Test
    public void lullabySendsATiredBabyToSleep() {
        // 80 tiredness is high enough for the common lullaby to put the baby to sleep.
        game.baby.tiredAcc = 80;
        openToys();
        tap(R.string.sing_lullably);
        tap(R.string.common);
        assertTrue(played(R.raw.lullaby));
        assertEquals(Toy.LULLABY, game.baby.getToy());
        // Thirteen seconds cover the common lullaby, after which the log and the effect sound
        // appear.
        idle(Duration.ofSeconds(13));
        assertTrue(logged(R.string.nice_song));
        assertTrue(played(R.raw.lullaby_effect));
        assertTrue(game.baby.isAsleep());
    }

    @Test
    public void paidLullabyIsBoughtThenSung() {
        buyCredits();
        openToys();
        tap(R.string.sing_lullably);
        tap(R.string.valentines_lullaby);
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.valentines_lullaby), shadowOf(buy).getTitle().toString());
        buy();
        // Buying the lullaby does not sing it; singing takes a second pick from the menu.
        assertFalse(logged(R.string.nice_song));

        openToys();
        tap(R.string.sing_lullably);
        tap(R.string.valentines_lullaby);
        assertTrue(played(R.raw.lullaby_valentines));
        // The paid lullaby needs 54 seconds of clock before it is logged.
        idle(Duration.ofSeconds(54));
        assertTrue(logged(R.string.nice_song));
    }

    @Test
    public void ownMusicIsPickedFromTheDeviceAndPlayed() {
        // Registers MusicStore under the media store's authority, so the game's queries for device
        // music get its two rows.
        Robolectric.setupContentProvider(MusicStore.class, MediaStore.AUTHORITY);
        openToys();
        tap(R.string.sing_lullably);
        tap(R.string.select_lullaby);
        ListView list = (ListView) game.findViewById(R.id.lullaby_list);
        // Lays out the list's items, so getChildAt returns a view for each row of the cursor.
        shadowOf(list).populateItems();
        assertEquals("Mozart", ((TextView) list.getChildAt(1)).getText().toString());

        shadowOf(list).performItemClick(1);
        // Picking row 1 prepares the Mozart path as a data source, starts the game's player and
        // closes the list.
        assertTrue(played.contains(DataSource.toDataSource("/sdcard/Music/mozart.mp3")));
        assertTrue(game.mediaPlayer.isPlaying());
        assertNull(game.findViewById(R.id.lullaby_list));
    }

    @Test
    public void pacifierIsGivenAndTakenAway() {
        openToys();
        tap(R.string.give_pacifier);
        // Two seconds let the pacifier be given before its view and log are checked.
        idle(Duration.ofSeconds(2));
        assertTrue(game.baby.hasPacifier());
        assertEquals(View.VISIBLE, game.findViewById(R.id.pacifier).getVisibility());
        assertTrue(logged(R.string.got_pacifier));

        openToys();
        tap(R.string.take_away_pacifier);
        idle(Duration.ofSeconds(2));
        assertFalse(game.baby.hasPacifier());
        assertEquals(View.GONE, game.findViewById(R.id.pacifier).getVisibility());
        assertTrue(logged(R.string.freedom_of_spech));
    }

    @Test
    public void swayingThePhoneLullsATiredBaby() {
        game.baby.tiredAcc = 80;
        openToys();
        tap(R.string.lull);
        // The lull job first shows a hint to sway the phone; three seconds of clock close it.
        assertEquals(game.getString(R.string.sway_phone),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idle(Duration.ofSeconds(3));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // 51 swings of ±2 at 350 ms span about 17.9 s of clock and put the tired baby to sleep.
        // The sway listener is removed afterwards.
        sway(51);
        assertTrue(game.baby.isAsleep());
        assertTrue(logged(R.string.so_sleepy));
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
    }

    @Test
    public void undressingTakesTheClothesOffAndStopsTheClothingReminder() {
        // The clothing menu is opened through its toolbar button; tap then picks the row.
        game.findViewById(R.id.menu_clothing).performClick();
        tap(R.string.take_off_clothes);
        idle(Duration.ofSeconds(4));
        assertEquals(Clothing.DIAPER, game.baby.getClothing());
        assertNull(game.baby.getWear());
        assertTrue(logged(R.string.naked_freedom));
        assertEquals(View.VISIBLE, game.findViewById(R.id.diaper).getVisibility());

        // Two hours pass with the baby in a diaper, and the clothing reminder is never shown.
        idle(Duration.ofHours(2));
        assertFalse(shown(R.string.clothing_reminder));
    }

    @Test
    public void wardrobeChoiceIsPutOn() {
        game.findViewById(R.id.menu_clothing).performClick();
        tap(R.string.wardrobe);
        // The wardrobe starts the fitting room for a result. The test builds that screen from the
        // same intent, applies a wear, and feeds the result intent back to the game as RESULT_OK.
        ShadowActivity.IntentForResult fitting = shadowOf(game).getNextStartedActivityForResult();
        FittingRoomActivity room = Robolectric.buildActivity(FittingRoomActivity.class, fitting.intent).setup().get();
        room.findViewById(R.id.apply_wear).performClick();
        Intent result = shadowOf(room).getResultIntent();
        shadowOf(game).receiveResult(fitting.intent, Activity.RESULT_OK, result);
        settle();

        Wear wear = (Wear) result.getSerializableExtra("wear");
        assertEquals(wear, game.baby.getWear());
        assertEquals(Clothing.WEAR, game.baby.getClothing());
        // The log title is the put_on text filled with the chosen wear's title.
        assertTrue(logged(game.getString(R.string.put_on, game.getString(wear.titleId))));
        assertEquals(View.GONE, game.findViewById(R.id.diaper).getVisibility());
        idle(Duration.ofHours(2));
        // Dressed, the baby gets the clothing reminder within two hours.
        assertTrue(shown(R.string.clothing_reminder));
    }

    // The rules beneath the jobs

    @Test
    public void paidRattleIsRefusedWithoutCreditsThenBoughtAndShakenAtOnce() {
        // No credits are bought here, so buying the paid rattle is refused and no blur is shown.
        openToys();
        tap(R.string.shake_rattle);
        tap(R.string.rattle_hearts);
        buy();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.no_credits), shadowOf(refused).getMessage().toString());
        assertNull(game.findViewById(R.id.blur_img));

        // The refusal's negative button opens the shop. Its intent is taken from the game's next
        // started activity and used to buy credits.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        buyCredits(shadowOf(game).getNextStartedActivity());
        openToys();
        tap(R.string.shake_rattle);
        tap(R.string.rattle_hearts);
        buy();
        // The bought rattle is recorded as product 3001, and it is shaken at once without a second
        // pick.
        assertTrue(game.getUserProfile().getProductIds().contains(3001));
        assertNotNull(game.findViewById(R.id.blur_img));
        // Two shake readings are enough for the bought rattle's sound.
        shake(2);
        assertTrue(played(R.raw.toys_rattle_heart));
    }

    @Test
    public void cancelledRattleStopsListening() {
        openToys();
        tap(R.string.shake_rattle);
        tap(R.string.rattle_common);
        // Cancelling clears the blur, shows the menu again and removes the rattle's sensor
        // listener.
        cancel();
        assertNull(game.findViewById(R.id.blur_img));
        assertEquals(View.VISIBLE, game.findViewById(R.id.menu_container).getVisibility());
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
    }

    @Test
    public void boughtRabbitIsSoCuteAndLaughsWhenPlayEnds() {
        buyCredits();
        openToys();
        tap(R.string.give_toy);
        tap(R.string.rabbit);
        buy();
        // Buying the rabbit gives it to the baby at once and logs so_cute.
        assertTrue(logged(R.string.so_cute));
        idle(Duration.ofSeconds(5));
        assertTrue(played(R.raw.rabbit));
        assertTrue(played(R.raw.laugh_2));

        // Given again and torn down with its screen, the rabbit plays no more.
        openToys();
        tap(R.string.give_toy);
        tap(R.string.rabbit);
        // Cleared so that only plays after the screen is destroyed would count.
        played.clear();
        // Takes the baby screen through its end states while the rabbit is still out. Five seconds
        // later neither of its sounds has been prepared.
        gameController.pause().stop().destroy();
        idle(Duration.ofSeconds(5));
        assertFalse(played(R.raw.rabbit));
        assertFalse(played(R.raw.laugh_2));
    }

    @Test
    public void cancelledMobileNeverFinishes() {
        buyCredits();
        openToys();
        tap(R.string.use_baby_mobile);
        buy();
        game.baby.tiredAcc = 80;
        openToys();
        tap(R.string.use_baby_mobile);
        // Cancelled before its sound ends, the mobile never logs and the tired baby stays awake.
        cancel();
        assertNull(game.findViewById(R.id.stick_1));
        idle(Duration.ofSeconds(1));
        assertFalse(logged(R.string.mobile_log));
        assertFalse(game.baby.isAsleep());
    }

    @Test
    public void lullabyLeavesARestedBabyAwakeAndIsSilentForASleepingOne() {
        // At 40 the lullaby plays its effect but the baby stays awake; at 80 it falls asleep. A
        // third lullaby to the sleeping baby is logged without the effect.
        game.baby.tiredAcc = 40;
        singLullaby();
        assertTrue(played(R.raw.lullaby_effect));
        assertFalse(game.baby.isAsleep());

        game.baby.tiredAcc = 80;
        singLullaby();
        assertTrue(game.baby.isAsleep());
        played.clear();
        singLullaby();
        assertTrue(logged(R.string.nice_song));
        assertFalse(played(R.raw.lullaby_effect));
    }

    @Test
    public void lullabiesSungTooOftenLoseTheirPower() {
        // After one lullaby, eight more at 60 tiredness still leave the baby awake.
        singLullaby();
        game.baby.tiredAcc = 60;
        for (int i = 0; i < 8; i++) {
            singLullaby();
        }
        assertFalse(game.baby.isAsleep());
    }

    @Test
    public void swayingARestedBabyEndsNotSleepyAndEasesItsDemandForAttention() {
        game.baby.tiredAcc = 40;
        // Sets up a baby that demands attention at the full 100. The sway must bring that below
        // 90.
        game.baby.setDemandsVanity(true);
        game.baby.setVanityAcc(100);
        openToys();
        tap(R.string.lull);
        idle(Duration.ofSeconds(3));
        sway(51);
        assertTrue(logged(R.string.not_sleepy));
        assertFalse(game.baby.isAsleep());
        // Once the sway is over, no cancel button is left in the bottom menu.
        assertNull(game.findViewById(R.id.bottom_menu).findViewWithTag("cancelTag"));
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
        assertTrue(game.baby.getVanityAcc() < 90);
    }

    @Test
    public void pacifierIsSpatOutWhenItWearsOff() {
        openToys();
        tap(R.string.give_pacifier);
        // Thirty-five minutes of clock wear the pacifier off, and the baby spits it out.
        idle(Duration.ofMinutes(35));
        assertTrue(logged(R.string.freedom_of_spech));
        assertFalse(game.baby.hasPacifier());
        assertEquals(View.GONE, game.findViewById(R.id.pacifier).getVisibility());
    }

    void startGame() {
        // Skipping registration plays anonymously. The settings screen is built directly, and the
        // baby screen is built from the intent that the settings screen starts.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.skip_registration).performClick();
        settle();
        Activity settings = Robolectric.buildActivity(GameSettingsActivity.class).setup().get();
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Tom");
        settings.findViewById(R.id.continue_btn).performClick();
        gameController = Robolectric.buildActivity(BabyActivity.class, shadowOf(settings).getNextStartedActivity());
        game = gameController.setup().get();
        settle();
        // From here a frame comes only as the clock moves: endless animations would run it on.
        ShadowChoreographer.setPaused(true);
    }

    /** Ten credits bought in the shop that the baby screen's store menu opens. */
    void buyCredits() {
        // The store menu's button starts the shop, and its intent is passed on to the purchase.
        game.findViewById(R.id.menu_store).performClick();
        game.findViewById(R.id.store_button).performClick();
        buyCredits(shadowOf(game).getNextStartedActivity());
    }

    // The store is told the item's price and that it will sell before the button is pressed. The
    // balance must reach 13 afterwards, which holds only when it was 3 before, so a second
    // purchase in one test fails this check.
    void buyCredits(Intent shopIntent) {
        Activity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup().get();
        PaidStore.price("buy10credits", "0.99", "");
        PaidStore.willSell("buy10credits");
        shop.findViewById(R.id.ten_credits_btn).performClick();
        settle();
        shop.finish();
        assertEquals(13, game.getUserProfile().getBalance());
    }

    /** Buy in the buy dialog that is open. */
    void buy() {
        // Takes the newest alert dialog as the buy dialog and presses its positive button. It then
        // gives the purchase one second of clock.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofSeconds(1));
    }

    void cancel() {
        // Fails with a NullPointerException when no cancel button is in the bottom menu.
        game.findViewById(R.id.bottom_menu).findViewWithTag("cancelTag").performClick();
        settle();
    }

    void singLullaby() {
        openToys();
        tap(R.string.sing_lullably);
        tap(R.string.common);
        // Thirteen seconds, as long as the common lullaby takes to be logged.
        idle(Duration.ofSeconds(13));
    }

    void openToys() {
        game.findViewById(R.id.menu_toys).performClick();
    }

    /** Taps the menu row with this title, as a user does. */
    void tap(int titleId) {
        // Matches views whose text or content description is the title. The last match in
        // traversal order is clicked, and an empty result fails with the title as its message.
        ArrayList<View> found = new ArrayList<>();
        game.findViewById(R.id.baby_layout).findViewsWithText(found, game.getString(titleId),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse(game.getString(titleId), found.isEmpty());
        found.get(found.size() - 1).performClick();
        settle();
    }

    boolean shown(int messageId) {
        // Looks at every dialog shown since the last reset, not just the ones still open.
        // String.valueOf turns a missing message into "null", so no comparison fails on null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && game.getString(messageId)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    boolean logged(int textId) {
        return logged(game.getString(textId));
    }

    boolean logged(String text) {
        // A log counts only when its title equals the text exactly.
        for (BabyLog log : game.baby.getLogs()) {
            if (log.getTitle().equals(text)) {
                return true;
            }
        }
        return false;
    }

    boolean played(int rawId) {
        return played.contains(raw(rawId));
    }

    static DataSource raw(int rawId) {
        // Builds the android.resource URI from the package and the numeric id of the raw sound,
        // the form compared against played.
        return DataSource.toDataSource("android.resource://com.pelvelix/" + rawId);
    }

    SensorManager sensors() {
        return (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Jerks the phone from side to side, count times, 0.15 s apart. */
    void shake(int count) {
        motion(count, 150, 20f);
    }

    /** Swings the phone count times, 0.35 s apart. */
    void sway(int count) {
        motion(count, 350, 2f);
    }

    /** Accelerometer readings (force 0: the phone held still). */
    private void motion(int count, long millis, float force) {
        // The sign of each reading alternates: shake(4) sends +20, −20, +20, −20 on x and y, with
        // z at 9.8. Each reading is stamped with the emulated clock, and the clock then moves on
        // by millis, so the detectors see the spacing.
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < count; i++) {
            float value = i % 2 == 0 ? force : -force;
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(SystemClock.elapsedRealtimeNanos())
                    .setValues(new float[] {value, value, 9.8f}).build());
            idle(Duration.ofMillis(millis));
        }
    }

    /** Runs what is due, with a frame. */
    static void settle() {
        // 100 ms is a single step of idle.
        idle(Duration.ofMillis(100));
    }

    /** Moves the clock in steps, so that frames (and the layouts that wait for them) keep coming. */
    static void idle(Duration duration) {
        // Steps of 100 ms, the last one shorter: 250 ms runs 100, 100 and 50. A zero or negative
        // duration runs nothing.
        for (long left = duration.toMillis(); left > 0; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
        }
    }
}
