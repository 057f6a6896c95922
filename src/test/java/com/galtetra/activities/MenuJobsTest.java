/*
 * Drives the main menu end to end under Robolectric. Each test enters through the login screen,
 * either by skipping registration or with an account registered on the test server whose access
 * token is saved in preferences. Tests click real views and answer alert dialogs through answer.
 * They then check the results in local files such as baby.txt, in the user profile, in
 * preferences, in the purchase inventory and in the server's copy of the profile. Host.setUp and
 * Host.tearDown bracket every test, and Host.settle runs after clicks whose effects land later.
 * Network loss is simulated by clearing the active network info captured in setUp.
 */
package com.galtetra.activities;

import static com.galtetra.Host.click;
import static com.galtetra.Host.dialog;
import static com.galtetra.Host.follow;
import static com.galtetra.Host.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.PaidStore;
import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.galtetra.CoreApplication;
import com.galtetra.Host;
import com.galtetra.entities.Baby;
import com.galtetra.entities.Notification;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.Age;
import com.galtetra.enums.Gender;
import com.galtetra.enums.Level;
import com.galtetra.enums.Race;
import com.galtetra.purchase.PurchaseCallback;
import com.galtetra.service.DataLoader;
import com.galtetra.service.OfflineServiceList;
import com.galtetra.service.entities.RegisterResponse;
import com.galtetra.stub.GameServer;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;
import com.galtetra.utils.NotificationManager;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The main menu's jobs: continue, new game, saved babies, save slots, follow us and the sync as
 * the menu opens, reached through the login screen as the user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    private CoreApplication app;
    /**
     * Captured once in setUp so connectivity(true) can put the same network back after
     * connectivity(false) has cleared it.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = (CoreApplication) RuntimeEnvironment.getApplication();
        // Read before any test changes connectivity, so it holds whatever active network the
        // environment starts with.
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void continueOpensTheSavedBabyOrSaysThereIsNone() {
        // With no baby.txt yet, Continue must show the no-saved-data message and start nothing;
        // the same button is then tried again after a file is written.
        GameMenuActivity menu = anonymousMenu();
        menu.findViewById(R.id.menu_continue).performClick();
        assertEquals(menu.getString(R.string.no_saved_data), dialog());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Writing a serialized baby to baby.txt is enough for Continue to treat a game as in
        // progress.
        FileUtils.saveToFile(app, "baby.txt", baby("Dot"));
        menu.findViewById(R.id.menu_continue).performClick();
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals("continueGame", game.getStringExtra("game"));
        // Starting the baby screen with the captured intent proves that the saved baby, not a
        // fresh one, is loaded, since the title carries its name.
        assertEquals("Dot", start(BabyActivity.class, game).getTitle().toString());
    }

    @Test
    public void newGameReplacesTheLiveGameWithANamedBabyOfTheChosenSet() {
        GameMenuActivity menu = anonymousMenu();
        FileUtils.saveToFile(app, "baby.txt", baby("Old"));
        Notification reminder = new Notification();
        reminder.setId(7);
        // The reminder is set one hour ahead so that sending it schedules an alarm rather than
        // firing at once.
        reminder.setDate(new Date(System.currentTimeMillis() + 3600000));
        app.getUserProfile().addNotification(reminder);
        NotificationManager.sendNotification(menu, reminder);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm before the new game starts, so the empty list afterwards shows that
        // the reminder's alarm was cancelled.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        menu.findViewById(R.id.menu_new_game).performClick();
        assertEquals(menu.getString(R.string.starting_new_game), dialog());
        // Confirming the replace prompt must delete baby.txt, drop the profile's notifications and
        // cancel their alarms before the settings screen opens.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(FileUtils.isFileExists(app, "baby.txt"));
        assertTrue(app.getUserProfile().getNotifications().isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        GameSettingsActivity settings = follow(menu, GameSettingsActivity.class);
        settings.findViewById(R.id.continue_btn).performClick();
        // Continue without a name is refused with the enter-name prompt and leaves the screen
        // open.
        assertEquals(settings.getString(R.string.enter_baby_name), dialog());
        // Set 4 sits at row 4 / 3 = 1, column 4 % 3 = 1 of the grid (see babySet), which the test
        // expects to be an Asian girl. The name gets surrounding spaces so that the stored "Mia"
        // shows it was trimmed.
        babySet(settings, 4).performClick();
        ((TextView) settings.findViewById(R.id.baby_name)).setText(" Mia ");
        settings.findViewById(R.id.continue_btn).performClick();
        assertTrue(settings.isFinishing());

        Baby baby = play(settings);
        assertEquals("Mia", baby.getName());
        assertEquals(Race.ASIAN, baby.getRace());
        assertEquals(Gender.GIRL, baby.getGender());
        assertEquals(Level.LEVEL_ONE, baby.getLevel());
        assertEquals(Age.ONE_MONTH, baby.getAge());
        // Level one expects a game of four days in milliseconds, 4 * 86,400,000 = 345,600,000,
        // which still fits in an int.
        assertEquals(4 * 24 * 3600 * 1000, baby.gameDuration);
    }

    @Test
    public void aFinishedGameIsReplacedWithoutAsking() {
        GameMenuActivity menu = anonymousMenu();
        Baby won = JsonUtils.fromJson(Baby.class, baby("Won"));
        // A baby marked as won counts as finished, so New Game must skip the replace prompt and go
        // straight to the settings screen.
        won.markWon();
        FileUtils.saveToFile(app, "baby.txt", JsonUtils.toJson(won));
        menu.findViewById(R.id.menu_new_game).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        follow(menu, GameSettingsActivity.class);
    }

    @Test
    public void levelTwoIsSoldUntilPaidThenStartsAtFiveMonths() {
        GameMenuActivity menu = anonymousMenu();
        menu.findViewById(R.id.menu_new_game).performClick();
        GameSettingsActivity settings = follow(menu, GameSettingsActivity.class);
        // Until level two is owned, its paid badge is visible and tapping it offers to unlock it,
        // leading to the shop.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.level_two_paid).getVisibility());
        settings.findViewById(R.id.level_two).performClick();
        assertEquals(settings.getString(R.string.unlock_level_description), dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        follow(settings, ShopActivity.class);

        // After the store reports ownership, a freshly started menu is needed so the owned unlock
        // is picked up before the settings screen is built.
        PaidStore.own("unlock_level_two");
        menu = reopenMenu();
        menu.findViewById(R.id.menu_new_game).performClick();
        settings = follow(menu, GameSettingsActivity.class);
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.level_two_paid).getVisibility());
        // No baby set is tapped here, so the defaults apply, and the test expects a boy.
        settings.findViewById(R.id.level_two).performClick();
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Max");
        settings.findViewById(R.id.continue_btn).performClick();
        Baby baby = play(settings);
        assertEquals(Level.LEVEL_TWO, baby.getLevel());
        assertEquals(Age.FIVE_MONTHS, baby.getAge());
        // Level two expects six days, 6 * 86,400,000 = 518,400,000 ms, and a five-month-old baby.
        assertEquals(6 * 24 * 3600 * 1000, baby.gameDuration);
        assertEquals(Gender.BOY, baby.getGender());
    }

    @Test
    public void aSavedBabyLoadsFromTheServer() {
        GameMenuActivity menu = signedInMenu("load@example.com", "Anna");
        SavesActivity saves = saves(menu);
        // Rows 0 to 2 are save slots and row 3 is the buy-more row; the server's saved baby fills
        // slot 0 as "name (age)".
        assertEquals("Anna (2 m)", rowText(saves, 0));
        assertEquals(saves.getString(R.string.empty_title), rowText(saves, 2));
        assertEquals(saves.getString(R.string.buy_more_items), rowText(saves, 3));

        row(saves, 0).findViewById(R.id.menu_button).performClick();
        assertEquals(saves.getString(R.string.starting_saved_game), dialog());
        // Two confirmations follow: the start prompt, then the download-success message, after
        // which the game starts in unfreezeFromSave mode.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(saves.getString(R.string.download_success), dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent game = shadowOf(saves).getNextStartedActivity();
        assertEquals("unfreezeFromSave", game.getStringExtra("game"));
        assertEquals("Anna", start(BabyActivity.class, game).getTitle().toString());
    }

    @Test
    public void aSavedBabyLoadsNothingWhenTheServerIsGone() throws Exception {
        SavesActivity saves = saves(signedInMenu("gone@example.com", "Anna"));
        GameServer gone = new GameServer();
        // A server is started only to obtain an address and then stopped, so the nursery.server
        // property points at an address where nothing listens.
        System.setProperty("nursery.server", gone.start());
        gone.stop();
        row(saves, 0).findViewById(R.id.menu_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // After confirming, the latest dialog is still the start prompt, meaning no success
        // message appeared and no game was started.
        assertEquals(saves.getString(R.string.starting_saved_game), dialog());
        assertNull(shadowOf(saves).getNextStartedActivity());
    }

    @Test
    public void aSavedBabyIsDeletedOnTheServerAndTheRowsRefresh() {
        GameMenuActivity menu = signedInMenu("delete@example.com", "Anna");
        SavesActivity saves = saves(menu);
        // With no active network, removing a save asks for confirmation, then reports no internet
        // and leaves the row unchanged.
        connectivity(false);
        row(saves, 0).findViewById(R.id.remove_save).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(saves.getString(R.string.no_internet_connection), dialog());
        assertEquals("Anna (2 m)", rowText(saves, 0));

        connectivity(true);
        row(saves, 0).findViewById(R.id.remove_save).performClick();
        assertEquals(saves.getString(R.string.remove_baby_save), dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Once online, the confirmed removal must empty slot 0 and delete the baby from both the
        // local profile and the server profile.
        assertEquals(saves.getString(R.string.empty_title), rowText(saves, 0));
        assertTrue(app.getUserProfile().getBabies().isEmpty());
        assertTrue(serverProfile().getBabies().isEmpty());
    }

    @Test
    public void anonymousSavesAreLocalFiles() {
        GameMenuActivity menu = anonymousMenu();
        menu.findViewById(R.id.menu_new_game).performClick();
        GameSettingsActivity settings = follow(menu, GameSettingsActivity.class);
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Bo");
        click(settings, R.id.continue_btn);
        BabyActivity game = follow(settings, BabyActivity.class);
        // Time played is set one second short of a full day; idling the main looper for one second
        // then brings up a dialog with a save button.
        game.getBaby().timePlayed = 24 * 3600 * 1000 - 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        Host.settle();
        // An anonymous user's save is a local file named BabySave_ followed by the baby's name,
        // not a server upload.
        assertTrue(FileUtils.isFileExists(app, "BabySave_Bo"));
        SavesActivity saves = saves(menu);
        assertEquals("Bo (2 m)", rowText(saves, 0));
        row(saves, 0).findViewById(R.id.menu_button).performClick();
        // Both the start prompt and the follow-up message are confirmed, after which baby.txt must
        // hold the loaded baby.
        answer(AlertDialog.BUTTON_POSITIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bo", JsonUtils.fromJson(Baby.class, FileUtils.readFile(app, "baby.txt")).getName());

        // The saves screen is reopened so its rows reflect the current files before the removal is
        // tried.
        saves = saves(menu);
        row(saves, 0).findViewById(R.id.remove_save).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(FileUtils.isFileExists(app, "BabySave_Bo"));
        assertEquals(saves.getString(R.string.empty_title), rowText(saves, 0));
    }

    @Test
    public void moreSaveSlotsAreBoughtWithCredits() {
        // The owned 15-credit pack is credited when the menu syncs, giving 3 + 15 = 18 credits.
        PaidStore.own("buy15credits");
        GameMenuActivity menu = signedInMenu("slots@example.com", null);
        SavesActivity saves = saves(menu);
        row(saves, 3).findViewById(R.id.menu_button).performClick();
        BuyMoreItemsActivity buy = follow(saves, BuyMoreItemsActivity.class);
        buy.findViewById(R.id.plus_hour).performClick();
        // One tap on plus raises the price to 18, the whole balance, so buying leaves 0 and the
        // test expects 5 save slots both locally and on the server.
        assertEquals(buy.getString(R.string.buy_for, 18), ((TextView) buy.findViewById(R.id.action_title)).getText().toString());
        click(buy, R.id.action);
        assertEquals(buy.getString(R.string.bought_save_items), dialog());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(buy.isFinishing());
        assertEquals(0, app.getUserProfile().getBalance());
        assertEquals(5, app.getUserProfile().getBabySaveItems());
        assertEquals(5, serverProfile().getBabySaveItems());
    }

    @Test
    public void aShortBalanceBuysNoSlots() {
        // The anonymous profile starts with 3 credits and 3 save slots, less than the unchanged
        // default price, so the buy is refused and the screen stays open.
        SavesActivity saves = saves(anonymousMenu());
        row(saves, 3).findViewById(R.id.menu_button).performClick();
        BuyMoreItemsActivity buy = follow(saves, BuyMoreItemsActivity.class);
        click(buy, R.id.action);
        assertEquals(buy.getString(R.string.no_credits), dialog());
        assertFalse(buy.isFinishing());
        assertEquals(3, app.getUserProfile().getBalance());
        assertEquals(3, app.getUserProfile().getBabySaveItems());
    }

    @Test
    public void followUsOptionsOpenThePages() {
        GameMenuActivity menu = anonymousMenu();
        // Each follow-us menu option must start a view intent for its page; the video page is also
        // pinned to its app's package.
        assertEquals("https://www.facebook.com/ExampleGamePage", page(menu, R.id.facebook).getDataString());
        assertEquals("http://twitter.com/examplegame", page(menu, R.id.twitter).getDataString());
        Intent youtube = page(menu, R.id.youtube);
        assertEquals("http://www.youtube.com/channel/UCexampleChannelId0000000", youtube.getDataString());
        assertEquals("com.google.android.youtube", youtube.getPackage());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // Once the social app's package is installed, the same option must switch to an app deep
        // link instead of the web page.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertTrue(page(menu, R.id.facebook).getDataString().startsWith("fb://facewebmodal/"));
    }

    @Test
    public void theServersPopupsShowEachAtMostOnceADay() {
        GameMenuActivity menu = anonymousMenu();
        Dialog first = popup();
        // The first popup is either the follow-us or the subscribe one; which one is found by
        // checking for a follow-us button.
        boolean followUs = first.findViewById(R.id.facebook) != null;
        first.findViewById(followUs ? R.id.facebook : R.id.youtube).performClick();
        assertFalse(first.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());

        reopenMenu();
        Dialog second = popup();
        // The next menu opening must show the other popup, and after Later on both, a third
        // opening shows none that day.
        assertEquals(!followUs, second.findViewById(R.id.facebook) != null);
        second.findViewById(R.id.later_button).performClick();
        reopenMenu();
        assertNull(popup());

        // Backdating both stored show times by 25 hours makes a popup eligible again.
        dayAgo("followUsDialogTime");
        dayAgo("subscribeDialogTime");
        reopenMenu();
        assertNotNull(popup());
    }

    @Test
    public void aDismissedPopupNeverShowsAgain() {
        anonymousMenu();
        // Marking subscribe as just shown and clearing the follow-us time forces the follow-us
        // popup on the next opening.
        CoreApplication.getPreferences().setLong("subscribeDialogTime", System.currentTimeMillis());
        CoreApplication.getPreferences().remove("followUsDialogTime");
        reopenMenu();
        Dialog followUs = popup();
        assertNotNull(followUs.findViewById(R.id.facebook));
        followUs.findViewById(R.id.dismiss_button).performClick();
        assertFalse(followUs.isShowing());

        // Even 25 hours later, a dismissed follow-us popup must not return.
        dayAgo("followUsDialogTime");
        reopenMenu();
        assertNull(popup());
    }

    @Test
    public void theMenuSyncsPaidUnlocksAndValidatesAndConsumesCreditPacks() {
        PaidStore.own("unlock_level_two_discount");
        PaidStore.own("buy15credits");
        // A stale paid fast-forward flag that the store does not own must be cleared by the sync,
        // while the owned level-two discount sets paidLevelTwo.
        CoreApplication.getPreferences().setBoolean("paidFastForward", true);
        signedInMenu("sync@example.com", null);
        assertTrue(CoreApplication.getPreferences().getBoolean("paidLevelTwo"));
        assertFalse(CoreApplication.getPreferences().getBoolean("paidFastForward"));
        // Credits are 3 + 15 = 18 both locally and on the server, and the consumable pack leaves
        // the inventory while the unlock stays.
        assertEquals(18, app.getUserProfile().getBalance());
        assertEquals(18, serverProfile().getBalance());
        Map<String, Purchase> owned = inventory();
        assertTrue(owned.containsKey("unlock_level_two_discount"));
        assertFalse(owned.containsKey("buy15credits"));
    }

    @Test
    public void callsQueuedOfflineAreSentOnceOnline() {
        signedInMenu("offline@example.com", null);
        String login = app.getUserProfile().getLogin();
        // While offline, the credit purchase cannot be reported, so it is queued in the file named
        // after the login and the pack stays unconsumed.
        connectivity(false);
        PaidStore.own("buy5credits");
        reopenMenu();
        OfflineServiceList queue = JsonUtils.fromJson(OfflineServiceList.class,
                FileUtils.readFile(app, login + "_to_save.txt"));
        assertEquals(1, queue.getOfflineService().size());
        assertTrue(inventory().containsKey("buy5credits"));

        // Back online, the next menu opening must send the queue once, delete the file, raise the
        // server balance to 3 + 5 = 8 and consume the pack.
        connectivity(true);
        reopenMenu();
        assertFalse(FileUtils.isFileExists(app, login + "_to_save.txt"));
        assertEquals(8, serverProfile().getBalance());
        assertFalse(inventory().containsKey("buy5credits"));
    }

    // --- the way in: the login screen, as the user goes ---

    private GameMenuActivity anonymousMenu() {
        // The login screen is started fresh and registration is skipped, giving an anonymous
        // profile.
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.skip_registration);
        return follow(login, GameMenuActivity.class);
    }

    /** An account on the server, optionally with one saved baby; the login screen resumes it. */
    private GameMenuActivity signedInMenu(String email, String savedBaby) {
        // The account is registered directly over HTTP, and its access token is kept to upload a
        // baby and to sign in.
        String token = JsonUtils.fromJson(RegisterResponse.class, post("users/register",
                "{\"Email\":\"" + email + "\",\"Password\":\"x\"}")).getAccessToken();
        if (savedBaby != null) {
            // The baby is uploaded as Base64 without line wrapping so the encoded text stays a
            // single JSON string value.
            post("baby/uploadbaby", "{\"babyname\":\"" + savedBaby + "\",\"babyAge\":\"2 m\",\"access_token\":\""
                    + token + "\",\"babyfile\":\"" + encode(baby(savedBaby)) + "\"}");
        }
        // Storing the token in preferences lets the login screen go on to the menu without any
        // clicks.
        CoreApplication.getPreferences().setString("access_token", token);
        return follow(start(LoginActivity.class, null), GameMenuActivity.class);
    }

    private GameMenuActivity reopenMenu() {
        // A new menu instance reruns the menu's start-up work, such as syncing and popups, that
        // the tests check.
        return start(GameMenuActivity.class, null);
    }

    // --- small helpers ---

    private SavesActivity saves(GameMenuActivity menu) {
        menu.findViewById(R.id.menu_saves).performClick();
        return follow(menu, SavesActivity.class);
    }

    private static ViewGroup row(SavesActivity saves, int i) {
        // Rows are taken in display order from the menu layout, so the index matches slot
        // position.
        return (ViewGroup) ((ViewGroup) saves.findViewById(R.id.menu_layout)).getChildAt(i);
    }

    private static String rowText(SavesActivity saves, int i) {
        return ((TextView) row(saves, i).findViewById(R.id.baby_name)).getText().toString();
    }

    /** The container of the n-th baby set on the settings screen; it takes the click. */
    private static View babySet(GameSettingsActivity settings, int n) {
        ViewGroup sets = (ViewGroup) settings.findViewById(R.id.baby_set_layout);
        ViewGroup line = (ViewGroup) sets.getChildAt(n / 3);
        return line.getChildAt(n % 3);
    }

    /** Opens the baby screen that from started, leaves it so that it saves the baby, and reads that back. */
    private Baby play(Activity from) {
        // Takes the next intent the given activity started, which must target the baby screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BabyActivity.class.getName(), intent.getComponent().getClassName());
        // The baby screen is set up, then paused and stopped, which is expected to write the baby
        // to baby.txt before it is read back.
        Robolectric.buildActivity(BabyActivity.class, intent).setup().pause().stop();
        Host.settle();
        return JsonUtils.fromJson(Baby.class, FileUtils.readFile(app, "baby.txt"));
    }

    private static String baby(String name) {
        Baby baby = new Baby();
        // Each helper baby is a level-one European girl; only the name varies.
        baby.setLevel(Level.LEVEL_ONE, false);
        baby.setRace(Race.EUROPEAN);
        baby.setGender(Gender.GIRL);
        baby.setName(name);
        return JsonUtils.toJson(baby);
    }

    private static String encode(String json) {
        // getBytes uses the platform default charset.
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    private static String post(String path, String json) {
        // Requests go to the API root used by the test server, with the path appended.
        return new DataLoader().httpPostRequest("http://login.nursery.example/api/" + path, json);
    }

    private static UserProfile serverProfile() {
        // Fetches the server's copy of the profile for the token in preferences, so it reflects
        // whichever account signed in last.
        return JsonUtils.fromJson(UserProfile.class, new DataLoader().httpGetRequest(
                "http://login.nursery.example/api/users/get?access_token="
                        + CoreApplication.getPreferences().getString("access_token")));
    }

    private Intent page(GameMenuActivity menu, int option) {
        // Triggers the options-menu item and returns the intent that it started, or null if none.
        shadowOf(menu).clickMenuItem(option);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The follow or subscribe popup now showing, or null. */
    private static Dialog popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is treated as one of the two popups only if it has a dismiss button;
        // otherwise the result is null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dismiss_button) != null ? dialog : null;
    }

    private static void dayAgo(String key) {
        // Sets the stored time to 25 hours ago, more than a day, with long arithmetic.
        CoreApplication.getPreferences().setLong(key, System.currentTimeMillis() - 25 * 3600 * 1000L);
    }

    private Map<String, Purchase> inventory() {
        // The map is returned right after queryInventory, so only items delivered to the callback
        // before that call returns are counted.
        final Map<String, Purchase> owned = new HashMap<String, Purchase>();
        app.getPurchaseManager().queryInventory(new PurchaseCallback() {
            public void purchasedItems(boolean success, Map<String, Purchase> items, Map<String, SkuDetails> prices) {
                owned.putAll(items);
            }

            public void purchaseResult(boolean success, String id, Purchase purchase) {
            }

            public void comsumedItem(boolean success, String id) {
            }
        });
        return owned;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void connectivity(boolean on) {
        // A null active network reads as offline; the captured network restores the online state.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    private static void answer(int button) {
        // Clicks the given button of the most recent alert dialog, then lets queued work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.settle();
    }
}
