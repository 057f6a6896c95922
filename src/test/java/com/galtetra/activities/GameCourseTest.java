/*
 * Runs the baby screen's game clock and lifecycle under a paused Robolectric looper and checks
 * what time, options and saves do to the baby, the profile and the server. newGame walks the
 * login, game menu and settings screens, keeps the BabyActivity controller for pause, stop and
 * restart, and fills a RoboMenu so options can be chosen with select. tick moves the clock one
 * second at a time, and each game update happens on those ticks. Server-backed tests call
 * registered first, so the token is set before newGame and the login screen is not skipped.
 */
package com.galtetra.activities;

import static com.galtetra.Host.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.PaidStore;
import com.galtetra.CoreApplication;
import com.galtetra.Host;
import com.galtetra.Preferences;
import com.galtetra.Receiver;
import com.galtetra.entities.Baby;
import com.galtetra.entities.BabyLog;
import com.galtetra.entities.Notification;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.Age;
import com.galtetra.enums.Level;
import com.galtetra.enums.Mood;
import com.galtetra.enums.NotificationType;
import com.galtetra.service.DataLoader;
import com.galtetra.service.OfflineServiceList;
import com.galtetra.service.entities.RegisterResponse;
import com.galtetra.utils.BabyUtils;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;
import com.google.gson.JsonParser;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The game's course on the baby screen: the clock, options, diary, saves, time away, the end, reminders, rating. */
@RunWith(RobolectricTestRunner.class)
public class GameCourseTest {

    /**
     * Base address of the server API that the helpers call with DataLoader.
     */
    private static final String API = "http://login.nursery.example/api/";
    /**
     * One play day in milliseconds: 24 × 3600 × 1000 = 86,400,000. It is also the length of the
     * first checkpoint.
     */
    private static final int DAY = 24 * 3600 * 1000;

    /**
     * Kept so tests can pause, stop, restart and resume the same activity and deliver new intents
     * to it.
     */
    private ActivityController<BabyActivity> controller;
    private BabyActivity activity;
    private Baby baby;
    private String token;
    /**
     * Filled by onCreateOptionsMenu in newGame and replaced whenever the activity is rebuilt, so
     * that findItem resolves the activity's own items.
     */
    private RoboMenu menu;

    @Before
    public void setUp() {
        Host.setUp();
        // Robolectric's player restarts a looping sound at its end without the clock moving, so
        // sounds here last for days; and frames come every 100 ms without moving the clock, to
        // keep a game hour short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
    }

    @After
    public void tearDown() {
        ShadowChoreographer.reset();
        Host.tearDown();
    }

    /** A user registered earlier on the server, with save slots filled by these names. */
    private void registered(String... saves) {
        // The register reply carries the access token. Saving it under ACCESS_TOKEN makes the
        // later screens act as this user.
        String reply = new DataLoader().httpPostRequest(API + "users/register", "{\"Email\":\"mum@example.com\",\"Password\":\"x\"}");
        token = JsonUtils.fromJson(RegisterResponse.class, reply).getAccessToken();
        CoreApplication.getPreferences().setString(Preferences.ACCESS_TOKEN, token);
        for (String name : saves) {
            // Each name fills one save slot with an empty baby file.
            new DataLoader().httpPostRequest(API + "baby/uploadbaby", "{\"access_token\":\"" + token + "\",\"babyname\":\"" + name + "\",\"babyfile\":\"\"}");
        }
    }

    /** As the user plays: the login screen (anonymous unless registered), the menu's new game, the settings, the baby screen. */
    private void newGame() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a token already set, the login screen moves on by itself. Otherwise the anonymous
        // skip is clicked.
        if (token == null) {
            login.findViewById(R.id.skip_registration).performClick();
        }
        tick(1);
        // Each next screen is built from the intent its predecessor recorded, so the extras each
        // screen passes along reach the next one.
        GameMenuActivity gameMenu = Robolectric.buildActivity(GameMenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        tick(1);
        gameMenu.findViewById(R.id.menu_new_game).performClick();
        GameSettingsActivity settings = Robolectric.buildActivity(GameSettingsActivity.class, shadowOf(gameMenu).getNextStartedActivity()).setup().get();
        tick(1);
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Tom");
        settings.findViewById(R.id.continue_btn).performClick();
        // setup runs create, start and resume, and the controller is kept so later tests can drive
        // the rest of the lifecycle.
        controller = Robolectric.buildActivity(BabyActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        tick(1);
        activity = controller.get();
        baby = activity.getBaby();
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
    }

    /** Moves the clock a second at a time, since idleFor stops early while a frame's barrier leads the queue. */
    private static void tick(int seconds) {
        // One-second steps: for example, tick(60) makes 60 separate idleFor calls.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void select(int item) {
        // Calls the handler directly with the item from the filled menu, then gives it one second
        // to run.
        activity.onOptionsItemSelected(menu.findItem(item));
        tick(1);
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        alert().getButton(button).performClick();
        tick(1);
    }

    private String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    private UserProfile profile() {
        // The profile held by the application, which the game updates locally.
        return ((CoreApplication) activity.getApplication()).getUserProfile();
    }

    private UserProfile serverProfile() {
        // The profile as the server stores it, fetched with the token, to check what was uploaded.
        return JsonUtils.fromJson(UserProfile.class, new DataLoader().httpGetRequest(API + "users/get?access_token=" + token));
    }

    private int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The game clock is one play day short of its first checkpoint, then ticks once. */
    private void reachCheckpoint() {
        // DAY − 1000 plus one one-second tick reaches exactly DAY, the first checkpoint.
        baby.timePlayed = DAY - 1000;
        tick(1);
    }

    private ShadowAlarmManager alarms() {
        // The shadow records each alarm the activity schedules, so tests can inspect them.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theClockMovesTheNeedsAndTheBarsFaceAndCryingFollow() {
        newGame();
        int played = baby.timePlayed;
        int score = baby.score;
        tick(60);
        assertTrue(baby.timePlayed >= played + 59000);
        assertTrue(baby.hungerAcc > 0 && baby.tiredAcc > 0 && baby.healthAcc > 0);
        // The score grows by one per second played: 60 s added to timePlayed give +60.
        assertEquals(score + (baby.timePlayed - played) / 1000, baby.score);
        // The energy bar shows 100 minus tiredness, truncated to int.
        assertEquals((int) (100 - baby.tiredAcc), activity.energy.getProgress());
        // Each wetting starts the next countdown between 100 and 200.
        for (int i = 0; i < 20; i++) {
            baby.urinateAcc = 0;
            tick(1);
            assertTrue(baby.urinateAcc + "", baby.urinateAcc >= 100 && baby.urinateAcc <= 200);
        }

        // Hunger at 200 drives the food bar below 30 and the mood to VERY_SAD within two seconds.
        baby.hungerAcc = 200;
        tick(2);
        assertTrue(activity.food.getProgress() < 30);
        assertEquals(Mood.VERY_SAD, baby.getMood());
        assertEquals(activity.getResources().getIdentifier("emotion_" + baby.getRace().name().toLowerCase() + "_very_sad_" + BabyUtils.getAgeRange(baby), "drawable", activity.getPackageName()),
                drawn(activity.findViewById(R.id.emotion)));
        played = baby.timePlayed;
        score = baby.score;
        tick(1);
        assertNotNull(activity.findViewById(R.id.baby_layout).findViewWithTag("LEFT"));
        // Once the baby has left (the LEFT-tagged view), the score falls by two per second: one
        // 1000 ms tick takes 2 off.
        assertEquals(score - 2 * (baby.timePlayed - played) / 1000, baby.score);
    }

    @Test
    public void aCheckpointGrowsTheBabyAndItsSaveIsUploadedIntoAFreeSlot() {
        registered();
        newGame();
        // One tick past the checkpoint ages the baby to two months and opens the level-up dialog.
        reachCheckpoint();
        assertEquals(Age.TWO_MONTHS, baby.getAge());
        assertEquals(Age.TWO_MONTHS.getImageId(), shadowOf(((ImageView) activity.findViewById(R.id.baby_age)).getDrawable()).getCreatedFromResId());
        Dialog levelUp = ShadowDialog.getLatestDialog();
        assertTrue(levelUp.isShowing());
        // Save on the level-up dialog uploads into the first free slot, so the local and server
        // profiles both list Tom first.
        levelUp.findViewById(R.id.save).performClick();
        tick(1);
        assertEquals("Tom", profile().getBabies().get(0).getName());
        assertEquals("Tom", serverProfile().getBabies().get(0).getName());
        assertEquals(string(R.string.upload_success), dialog());
    }

    @Test
    public void withNoFreeSlotASaveIsReplacedAndWithoutNetworkItsUploadIsQueued() {
        registered("Ann", "Bob", "Cid");
        newGame();
        reachCheckpoint();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        // With all three slots filled, save instead starts the saves screen for a result, with
        // savesMode false for replacing.
        Intent replace = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(replace.getBooleanExtra("savesMode", true));
        SavesActivity saves = Robolectric.buildActivity(SavesActivity.class, replace).setup().get();
        ((ViewGroup) saves.findViewById(R.id.menu_layout)).getChildAt(0).findViewById(R.id.menu_button).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(saves.isFinishing());
        // After the replacement is confirmed, the server lists two saves.
        assertEquals(2, serverProfile().getBabies().size());

        // With no active network, the upload that follows the result cannot go out.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Delivering RESULT_OK makes the baby screen upload the replacement, which is queued to
        // the user's pending-save file.
        shadowOf(activity).receiveResult(replace, android.app.Activity.RESULT_OK, null);
        tick(1);
        // The queued service keeps the request body. Its babyfile is Base64 of the baby JSON, so
        // decoding it must show the name Tom.
        OfflineServiceList queued = JsonUtils.fromJson(OfflineServiceList.class, FileUtils.readFile(activity, "mum@example.com_to_save.txt"));
        String data = queued.getOfflineService().get(0).getData();
        String file = new JsonParser().parse(data).getAsJsonObject().get("babyfile").getAsString();
        assertTrue(new String(Base64.decode(file, Base64.DEFAULT)).contains("\"name\":\"Tom\""));
    }

    @Test
    public void theOptionsSwitchSilentModeLockFastForwardAndOpenHelpAndTheMenu() {
        newGame();
        // Silent mode is switched on, and the menu title flips to its switch-off text.
        select(R.id.silent_mode);
        assertTrue(profile().isSilentMode());
        assertEquals(string(R.string.silent_mode_off), menu.findItem(R.id.silent_mode).getTitle().toString());
        // Integer division in hours: an end time between 7 and 8 hours ahead gives 7.
        long hours = (profile().getSilentModeEndTime().getTime() - System.currentTimeMillis()) / 3600000;
        assertEquals(7, hours);
        select(R.id.silent_mode);
        assertFalse(profile().isSilentMode());

        // Fast forward is not bought, so it shows the locked dialog. Its positive button opens the
        // shop, and the update interval stays at 1000 ms.
        select(R.id.fast_forward);
        assertEquals(string(R.string.fast_forward_locked), dialog());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1000, baby.updateInterval);

        // Help starts HelpActivity, and the main menu item finishes the baby screen.
        select(R.id.help);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(R.id.main_menu);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidFastForwardRunsTheNeedsTenTimesFaster() {
        // Marks fast forward as owned in the store before the game starts, so the option runs
        // instead of showing the locked dialog.
        PaidStore.own("unlock_fastforward");
        newGame();
        double before = baby.hungerAcc;
        tick(2);
        double normal = baby.hungerAcc - before;
        select(R.id.fast_forward);
        assertTrue(menu.findItem(R.id.fast_forward).isChecked());
        double hunger = baby.hungerAcc;
        tick(2);
        // The interval drops to 100 ms for ten updates per second. The check only asks for more
        // than four times the normal two-second hunger growth, leaving room for timing.
        assertTrue(baby.hungerAcc - hunger + " > 4 * " + normal, baby.hungerAcc - hunger > 4 * normal);

        // Left and continued at ten times the speed, the game keeps its length.
        int duration = baby.gameDuration;
        // Stopping saves the game, and a new activity continues it. The interval of 100 ms and the
        // game duration are restored unchanged.
        controller.pause().stop();
        // Host.start builds a separate BabyActivity, so the test rebuilds the menu for the new
        // instance.
        activity = Host.start(BabyActivity.class, new Intent(activity, BabyActivity.class).putExtra("game", "continueGame"));
        baby = activity.getBaby();
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(100, baby.updateInterval);
        assertEquals(duration, baby.gameDuration);

        // Switched off in mid-second, off the 1000 ms grid, the clock still grows the baby at
        // the checkpoint.
        baby.timePlayed = DAY - 1950;
        // Starting at DAY − 1950 and switching back to 1000 ms leaves the clock off the
        // whole-second grid. Two ticks still carry it past DAY, and the baby grows.
        select(R.id.fast_forward);
        assertEquals(1000, baby.updateInterval);
        tick(2);
        assertEquals(Age.TWO_MONTHS, baby.getAge());
    }

    @Test
    public void givingUpEndsTheGameAndSendsTheScore() {
        registered();
        newGame();
        // Thirty seconds give a score above zero before giving up.
        tick(30);
        select(R.id.give_up);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(baby.isBroken());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_container).getVisibility());
        assertNotNull(activity.findViewById(R.id.bottom_menu).findViewWithTag(BabyActivity.EXIT_TAG));
        // Giving up sends the final score to the server.
        assertEquals(baby.score, serverProfile().getScore());
        // Left and shown again, the finished game has one Exit item.
        controller.pause().stop();
        // Restarting the finished game must not add a second Exit item to the bottom menu.
        controller.restart().resume();
        tick(1);
        ArrayList<View> exits = new ArrayList<>();
        activity.findViewById(R.id.bottom_menu).findViewsWithText(exits, string(R.string.exit), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, exits.size());
        // Giving up a game that has already ended shows no_point_giving_up instead of the
        // confirmation.
        select(R.id.give_up);
        assertEquals(string(R.string.no_point_giving_up), dialog());
    }

    @Test
    public void theDiaryListsTheLogsNewestFirstAndTheProgressIsShared() {
        newGame();
        // The log dated at epoch 0 must come after the one dated now, since the diary sorts newest
        // first.
        baby.addLog(new BabyLog("older", new Date(0)));
        baby.addLog(new BabyLog("newer", new Date()));
        tick(5);
        select(R.id.logs);
        ViewGroup logs = (ViewGroup) activity.findViewById(R.id.logs_container);
        // The first row is the newest log, and the number of rows equals the number of logs.
        assertEquals("newer", ((TextView) logs.getChildAt(0).findViewById(R.id.log_text)).getText().toString());
        assertEquals(baby.getLogs().size(), logs.getChildCount());
        tick(1);
        assertEquals(String.valueOf(baby.score), ((TextView) activity.findViewById(R.id.score)).getText().toString());

        // With no sharing app installed, sharing opens a web intent whose text query mentions the
        // baby's name.
        activity.findViewById(R.id.share_progress).performClick();
        tick(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        assertTrue(web.getData().getQueryParameter("text").contains("Tom"));

        // Once the app's package is registered with the package manager, shareProgress sends
        // ACTION_SEND to that package with an image stream.
        installTwitter();
        activity.shareProgress(false);
        tick(1);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, app.getAction());
        assertEquals("com.twitter.android", app.getPackage());
        assertNotNull(app.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void installTwitter() {
        // A launcher intent for the package, so the resolve info added below answers a lookup for
        // it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.twitter.android");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.twitter.android";
        info.activityInfo.name = "com.twitter.android.StartActivity";
        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(app);
        // Registers the package and its launcher activity, both of which the sharing code can then
        // look up.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, info);
    }

    @Test
    public void timeAwayIsReplayedAcrossACheckpoint() throws Exception {
        newGame();
        // One minute before the checkpoint. The saved freeze date is then moved two minutes back,
        // so the replay crosses DAY.
        baby.timePlayed = DAY - 60000;
        controller.pause().stop();
        Baby saved = JsonUtils.fromJson(Baby.class, FileUtils.readFile(activity, "baby.txt"));
        // Moving the freeze date 120,000 ms back makes the game count two minutes of time away
        // when it restarts.
        saved.setFreezeDate(new Date(saved.getFreezeDate().getTime() - 120000));
        FileUtils.saveToFile(activity, "baby.txt", JsonUtils.toJson(saved));

        // The catch-up runs as an AsyncTask on a real thread. Shutting down and awaiting the
        // executor waits for it, and running tasks inline afterwards keeps the rest of the test
        // single-threaded.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        controller.restart().resume();
        background.shutdown();
        assertTrue(background.awaitTermination(1, TimeUnit.MINUTES));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tick(1);
        baby = activity.getBaby();
        // The replay brings timePlayed to at least DAY − 60,000 + 120,000 = DAY + 60,000, and the
        // checkpoint grows the baby to two months.
        assertTrue(baby.timePlayed >= DAY + 60000);
        assertEquals(Age.TWO_MONTHS, baby.getAge());
        // After the replay the spinner is closed and the level-up dialog is showing.
        assertFalse(activity.spinner.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // From here the clock is back in step: each tick adds exactly 1000 ms.
        int played = baby.timePlayed;
        tick(1);
        assertEquals(played + 1000, baby.timePlayed);
    }

    @Test
    public void aBrokenBabyIsRevivedForCreditsOrLeftAndTheDiaryUploadedOnExit() {
        registered();
        // Credits are added on the server first so that the ambulance can be paid for later.
        new DataLoader().httpPostRequest(API + "users/addcredits", "{\"access_token\":\"" + token + "\",\"productId\":\"buy50credits\",\"purchaseState\":0,\"purchaseToken\":\"t\"}");
        newGame();
        int score = baby.score;
        // Hunger at 320 breaks the baby within one tick.
        baby.hungerAcc = 320;
        tick(1);
        assertTrue(baby.isBroken());
        assertEquals(Mood.VERY_SAD, baby.getMood());
        // Unlike giving up, breaking leaves the server score at its starting value.
        assertEquals(score, serverProfile().getScore());
        assertEquals(string(R.string.call_ambulance_alert), dialog());
        assertEquals(string(R.string.call_ambulance, 50), alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Dismissed by the back key, the dialog comes again when the game is shown again.
        alert().onBackPressed();
        // A full stop and restart brings back the dismissed ambulance dialog.
        controller.pause().stop().restart().resume();
        tick(2);
        baby = activity.getBaby();
        assertTrue(alert().isShowing());
        // Paying for the ambulance, whose button shows a cost of 50, leaves 3 credits both on the
        // server and locally, and the baby is revived within nine seconds.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, serverProfile().getBalance());
        assertEquals(3, profile().getBalance());
        tick(9);
        assertFalse(baby.isBroken());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_container).getVisibility());
        assertEquals(string(R.string.reanimation_completed), baby.getLogs().get(baby.getLogs().size() - 1).getTitle());

        // A second break, this time refused with the negative button, keeps the baby broken.
        baby.hungerAcc = 320;
        tick(1);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(baby.isBroken());
        // Exit offers to keep the diary, and confirming it finishes the screen with logsSaved set
        // in the saved baby.
        activity.findViewById(R.id.bottom_menu).findViewWithTag(BabyActivity.EXIT_TAG).performClick();
        assertEquals(string(R.string.access_logs), dialog());
        click(DialogInterface.BUTTON_POSITIVE);
        tick(1);
        assertTrue(activity.isFinishing());
        assertTrue(JsonUtils.fromJson(Baby.class, FileUtils.readFile(activity, "baby.txt")).isLogsSaved());
    }

    @Test
    public void aWinAtTheLastMonthOffersLevelTwoAndCarriesOnOnceItIsPaid() {
        newGame();
        // At four months, reaching the game's full duration wins the game on the next tick.
        baby.setAge(Age.FOUR_MONTHS);
        baby.timePlayed = baby.gameDuration;
        tick(1);
        assertTrue(baby.isWon());
        assertTrue(CoreApplication.getPreferences().getBoolean(Preferences.LEVEL_TWO_UNLOCKED));
        assertEquals(string(R.string.next_level_message, "Tom"), dialog());
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive answer to the level-two offer opens the shop for a result.
        Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;

        controller.pause().stop();
        ShopActivity store = Robolectric.buildActivity(ShopActivity.class, shop).setup().get();
        // Tells the store to complete this product's purchase when the button asks for it.
        PaidStore.willSell("unlock_level_two");
        store.findViewById(R.id.unlock_level_two_btn).performClick();
        tick(1);
        // The result is delivered between restart and resume, so the activity is not resumed until
        // it has moved the baby to level two.
        controller.restart();
        shadowOf(activity).receiveResult(shop, android.app.Activity.RESULT_OK, null);
        controller.resume();
        tick(1);
        baby = activity.getBaby();
        assertFalse(baby.isWon());
        assertEquals(Level.LEVEL_TWO, baby.getLevel());
        int played = baby.timePlayed;
        tick(1);
        // Once level two starts, the clock runs again at 1000 ms per tick.
        assertEquals(played + 1000, baby.timePlayed);
    }

    @Test
    public void leavingSchedulesRemindersAndATappedOneOpensTheBabyScreenWithItsDialog() {
        newGame();
        // Silent mode is turned on so that stopping schedules its end-time reminder.
        select(R.id.silent_mode);
        controller.pause().stop();
        assertFalse(alarms().getScheduledAlarms().isEmpty());
        // The earliest alarm must fire at the silent mode end time.
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        assertEquals(profile().getSilentModeEndTime().getTime(), next.triggerAtTime);

        Intent fired = shadowOf(next.operation).getSavedIntent();
        // Handing the alarm's saved intent to the receiver posts the reminder notification.
        new Receiver().onReceive(activity, fired);
        android.app.NotificationManager notifications = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(string(R.string.silent_mode_reminder), shadowOf(shown).getContentText().toString());

        // Tapping the notification targets BabyActivity. Delivering that intent and resuming shows
        // the reminder dialog and clears the scheduled alarms.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BabyActivity.class.getName(), tap.getComponent().getClassName());
        controller.newIntent(tap);
        controller.restart().resume();
        tick(1);
        assertEquals(string(R.string.silent_mode_reminder), dialog());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(string(R.string.turn_off), alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button, labelled turn off, ends silent mode.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(profile().isSilentMode());
    }

    @Test
    public void aHungerReminderComesWithTheMoodChangeOfItsStep() {
        newGame();
        // On the first predicted step food falls below 30 and the mood changes.
        baby.hungerAcc = 99.999;
        // Stopping predicts the coming changes and stores them as reminders in the profile.
        controller.pause().stop();
        Date hungry = null;
        // Keeps the date of the last HUNGRY reminder found, to compare with the first reminder's
        // date.
        for (Notification reminder : profile().getNotifications()) {
            if (reminder.getType() == NotificationType.HUNGRY) {
                hungry = reminder.getDate();
            }
        }
        // The first reminder is the mood change, and it shares its date with the hunger reminder.
        assertEquals(NotificationType.BABY_MOOD_CHANGED, profile().getNotifications().get(0).getType());
        assertEquals(profile().getNotifications().get(0).getDate(), hungry);
    }

    @Test
    public void theRatingPromptComesAnHourIntoTheGame() {
        newGame();
        // 60 rounds of 60 one-second ticks make 3600 s, one hour of play.
        for (int i = 0; i < 60; i++) {
            tick(60);
        }
        assertEquals(string(R.string.rate_message), dialog());
        // The neutral answer defers the prompt without setting DONOT_SHOW_AGAIN.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(CoreApplication.getPreferences().getBoolean(Preferences.DONOT_SHOW_AGAIN));
    }
}
