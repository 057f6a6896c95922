/*
 * Tests the login, registration, password-reset and logout flows from the start activity, with
 * each activity driven through Robolectric and the Host helpers. Accounts live on the server set
 * up by Host.setUp; signedIn() registers one through the form and is also reused by HelpJobsTest.
 * Resuming sessions is tested by seeding preferences (access_token, userLogin) and per-login JSON
 * files saved with FileUtils, and offline() removes the active network so the app must use those
 * files. Registration started for a result is completed by capturing the request intent and
 * handing the form's result back with receiveResult.
 */
package com.galtetra.activities;

import static com.galtetra.Host.start;
import static com.galtetra.Host.follow;
import static com.galtetra.Host.click;
import static com.galtetra.Host.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.EditText;

import com.galtetra.CoreApplication;
import com.galtetra.Host;
import com.galtetra.entities.Notification;
import com.galtetra.entities.User;
import com.galtetra.entities.UserProfile;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.NotificationManager;
import com.galtetra.validation.Validator;
import com.galtetra.validation.annotation.RegEx;
import com.galtetra.validation.exception.InvalidFieldException;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/**
 * The login screen's jobs (issue G), from the start activity with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Credentials of the account that signedIn() registers; later tests sign in with these values
     * or collide with them.
     */
    private static final String EMAIL = "mum@example.com";
    private static final String PASSWORD = "secret1";

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
        // The skip-registration flag is static, so it is reset to keep one test's anonymous start
        // from leaking into the next.
        CoreApplication.setSkipRegistration(false);
    }

    private static CoreApplication app() {
        return (CoreApplication) RuntimeEnvironment.getApplication();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(int id) {
        return app().getString(id);
    }

    /**
     * A null active network makes the app see no connection, so it must fall back to saved files.
     */
    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Fills and sends the registration form. */
    private static void register(RegisterActivity form, String email, String password, String confirm) {
        type(form, R.id.first_name, "Anna");
        type(form, R.id.last_name, "Smith");
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        type(form, R.id.confirm_password, confirm);
        click(form, R.id.register_btn);
    }

    /** An account on the server, made through the registration screen, and the menu it opens. */
    static GameMenuActivity signedIn() {
        RegisterActivity form = start(RegisterActivity.class, null);
        register(form, EMAIL, PASSWORD, PASSWORD);
        return follow(follow(form, LoginActivity.class), GameMenuActivity.class);
    }

    /**
     * Builds a fresh RoboMenu on each call, so the visibility checks reflect the activity's state
     * at that moment.
     */
    private static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void signIn(LoginActivity login, String email, String password) {
        type(login, R.id.email_field, email);
        type(login, R.id.password_field, password);
        click(login, R.id.sign_in_btn);
    }

    @Test
    public void resumesSignedInSessionOnline() {
        signedIn();
        // The cached profile keeps the settings that only this device holds.
        UserProfile cached = app().getUserProfile();
        cached.setSilentMode(true);
        app().setUserProfile(cached);

        LoginActivity login = start(LoginActivity.class, null);

        follow(login, GameMenuActivity.class);
        UserProfile user = app().getUserProfile();
        assertEquals(EMAIL, user.getLogin());
        assertEquals(3, user.getBalance());
        assertTrue(user.isSilentMode());
        // Product 1006 priced at 7 shows the server's catalogue was loaded.
        assertEquals(7, app().getGoods().getProductPrice(1006));
    }

    @Test
    public void resumesSignedInSessionOfflineFromLoginsFile() {
        // Token and login in preferences, with no network, make the app look for the file named
        // after the login.
        CoreApplication.getPreferences().setString("access_token", "token");
        CoreApplication.getPreferences().setString("userLogin", EMAIL);
        offline();
        // Without the login's file the sign-in form stays.
        assertNull(shadowOf(start(LoginActivity.class, null)).getNextStartedActivity());
        // The profile saved in the login's file supplies the balance of 42 checked after resuming.
        FileUtils.saveToFile(app(), EMAIL + ".txt", "{\"Login\":\"" + EMAIL + "\",\"Balance\":42}");

        LoginActivity login = start(LoginActivity.class, null);

        follow(login, GameMenuActivity.class);
        assertEquals(42, app().getUserProfile().getBalance());
    }

    @Test
    public void resumeWithRefusedTokenShowsServersMessage() {
        // The server refuses this token, and its message text is shown verbatim in the dialog.
        CoreApplication.getPreferences().setString("access_token", "stale");

        LoginActivity login = start(LoginActivity.class, null);

        assertEquals("Unknown access token", dialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signsIn() {
        signedIn();
        // Clearing preferences drops the token from signedIn(), so the login form is shown instead
        // of resuming the session.
        CoreApplication.getPreferences().clear();
        LoginActivity login = start(LoginActivity.class, null);

        signIn(login, EMAIL, PASSWORD);

        assertTrue(CoreApplication.getPreferences().getString("access_token") != null);
        follow(login, GameMenuActivity.class);
        assertEquals(EMAIL, app().getUserProfile().getLogin());
        assertTrue(app().getGoods() != null);
    }

    @Test
    public void signInRefusesEmptyEmailAndWrongPassword() {
        signedIn();
        CoreApplication.getPreferences().clear();
        LoginActivity login = start(LoginActivity.class, null);

        // An empty email is refused before any request; a wrong password is refused by the server;
        // neither stores a token nor starts an activity.
        signIn(login, "", PASSWORD);
        assertEquals(text(R.string.enter_email), dialog());
        signIn(login, EMAIL, "wrong1");
        assertEquals(text(R.string.wrong_credentials), dialog());
        assertNull(CoreApplication.getPreferences().getString("access_token"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void playsWithoutAccount() {
        LoginActivity login = start(LoginActivity.class, null);

        click(login, R.id.skip_registration);

        follow(login, GameMenuActivity.class);
        // An anonymous player starts with balance 3, 3 save items and 2 each of products 201 and
        // 301, and the profile is written to anonymous.txt.
        UserProfile user = app().getUserProfile();
        assertEquals("anonymous", user.getLogin());
        assertEquals(3, user.getBalance());
        assertEquals(3, user.getBabySaveItems());
        assertEquals(2, user.getProductQuantity(201));
        assertEquals(2, user.getProductQuantity(301));
        // The server's catalogue, which sells product 1006 that the built-in one lacks.
        assertEquals(7, app().getGoods().getProductPrice(1006));
        assertTrue(FileUtils.isFileExists(app(), "anonymous.txt"));
    }

    @Test
    public void anonymousOfflineUsesSavedCatalogueThenKeepsProfile() {
        // Offline with a saved catalogue and profile, both come from the files: price 99 for
        // product 1103 and balance 12.
        CoreApplication.getPreferences().setString("userLogin", "anonymous");
        FileUtils.saveToFile(app(), "goods.txt", "{\"products\":[{\"id\":1103,\"price\":99}],\"consumable_products\":[],"
                + "\"hire_nanny\":[],\"save_items\":[],\"reanimate_baby\":50}");
        FileUtils.saveToFile(app(), "anonymous.txt", "{\"Login\":\"anonymous\",\"Balance\":12}");
        offline();
        LoginActivity login = start(LoginActivity.class, null);

        click(login, R.id.skip_registration);

        follow(login, GameMenuActivity.class);
        assertEquals(99, app().getGoods().getProductPrice(1103));
        assertEquals(12, app().getUserProfile().getBalance());
        // The saved profile replaces the starting stock, so product 201 is 0 rather than 2.
        assertEquals(0, app().getUserProfile().getProductQuantity(201));
    }

    @Test
    public void anonymousOfflineWithoutSavedCatalogueUsesBuiltIn() {
        // With no network and no goods.txt, the prices come from the built-in catalogue: 7 for
        // product 1103 and 10 for product 5001.
        offline();
        LoginActivity login = start(LoginActivity.class, null);

        click(login, R.id.skip_registration);

        follow(login, GameMenuActivity.class);
        assertEquals(7, app().getGoods().getProductPrice(1103));
        assertEquals(10, app().getGoods().getProductPrice(5001));
    }

    @Test
    public void registersFromLogin() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.register_btn);
        // The request intent is captured before following, so the form's result can be handed back
        // to the login screen below.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterActivity form = follow(login, RegisterActivity.class);

        register(form, EMAIL, PASSWORD, PASSWORD);

        assertTrue(form.isFinishing());
        // Delivering the form's result code makes the login screen finish, while the form itself
        // starts a new LoginActivity that resumes to the menu.
        shadowOf(login).receiveResult(request, shadowOf(form).getResultCode(), new Intent());
        assertTrue(login.isFinishing());
        LoginActivity resumed = follow(form, LoginActivity.class);
        follow(resumed, GameMenuActivity.class);
        assertEquals(EMAIL, app().getUserProfile().getLogin());
        assertFalse(CoreApplication.isSkipRegistration());
    }

    @Test
    public void registersFromMenuWhenAnonymous() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.skip_registration);
        GameMenuActivity menu = follow(login, GameMenuActivity.class);
        // An anonymous player sees Register and not Logout in the options menu.
        assertTrue(optionsMenu(menu).findItem(R.id.registration).isVisible());
        assertFalse(optionsMenu(menu).findItem(R.id.logout).isVisible());

        shadowOf(menu).clickMenuItem(R.id.registration);
        Intent request = shadowOf(menu).peekNextStartedActivityForResult().intent;
        RegisterActivity form = follow(menu, RegisterActivity.class);
        register(form, EMAIL, PASSWORD, PASSWORD);
        // An OK result from registration finishes the anonymous menu, and the form's new login
        // screen opens the menu for the new account.
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, new Intent());

        assertTrue(menu.isFinishing());
        follow(follow(form, LoginActivity.class), GameMenuActivity.class);
        assertEquals(EMAIL, app().getUserProfile().getLogin());
        assertFalse(CoreApplication.isSkipRegistration());
    }

    @Test
    public void registrationShowsValidatorMessagesAndTakenEmail() {
        signedIn();
        RegisterActivity form = start(RegisterActivity.class, null);

        // With every field still empty, the first-name message wins, so first name is validated
        // first.
        type(form, R.id.first_name, "");
        click(form, R.id.register_btn);
        assertEquals(text(R.string.enter_first_name), dialog());
        register(form, "anna", PASSWORD, PASSWORD);
        assertEquals(text(R.string.invalid_email), dialog());
        // A three-letter password is refused as enter_password, before the confirmation is
        // compared.
        register(form, "anna@example.com", "abc", "abc");
        assertEquals(text(R.string.enter_password), dialog());
        register(form, "anna@example.com", PASSWORD, "secret2");
        assertEquals(text(R.string.passwords_dont_match), dialog());
        // Valid input with the email that signedIn() registered is refused by the server as
        // user_exists, and the form stays open.
        register(form, EMAIL, PASSWORD, PASSWORD);
        assertEquals(text(R.string.user_exists), dialog());
        assertFalse(form.isFinishing());
    }

    /**
     * Returns the message id of the first field that fails validation, and fails the test if the
     * object validates; the return after fail is never reached because fail throws.
     */
    private static int invalid(Object data) {
        try {
            Validator.validate(data);
        } catch (InvalidFieldException e) {
            return e.getMessageId();
        }
        fail("valid: " + data);
        return 0;
    }

    @Test
    public void validatorReportsUnsetFieldsAsInvalid() {
        // The confirmation is never set, so the check on it reports passwords_dont_match although
        // the password is set.
        User user = new User();
        user.setFirstName("Anna");
        user.setLastName("Smith");
        user.setEmail(EMAIL);
        user.setPassword(PASSWORD);
        assertEquals(R.string.passwords_dont_match, invalid(user));
        // A null field is reported as invalid against the pattern ".+" rather than skipped.
        assertEquals(R.string.invalid_email, invalid(new Object() {
            @RegEx(messageId = R.string.invalid_email, regEx = ".+", order = 1)
            String email;
        }));
    }

    @Test
    public void resetsForgottenPassword() {
        signedIn();
        CoreApplication.getPreferences().clear();
        LoginActivity login = start(LoginActivity.class, null);
        // Preferences were cleared, so the login form stays and its forgot-password button opens
        // the reset screen.
        click(login, R.id.forgot_password_btn);
        ForgotPassActivity forgot = follow(login, ForgotPassActivity.class);

        type(forgot, R.id.email, EMAIL);
        click(forgot, R.id.send_btn);

        assertTrue(dialog().contains("The password is sent to " + EMAIL));
    }

    @Test
    public void logsOut() {
        GameMenuActivity menu = signedIn();
        assertFalse(optionsMenu(menu).findItem(R.id.registration).isVisible());
        // A reminder one hour ahead schedules exactly one alarm, and it is also added to the
        // profile so logout can find it.
        Notification reminder = new Notification();
        reminder.setId(5);
        reminder.setDate(new Date(System.currentTimeMillis() + 3600000L));
        NotificationManager.sendNotification(menu, reminder);
        app().getUserProfile().addNotification(reminder);
        FileUtils.saveToFile(app(), "baby.txt", "{}");
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Logout asks for confirmation with logout_warning; the positive button confirms it.
        shadowOf(menu).clickMenuItem(R.id.logout);
        assertEquals(text(R.string.logout_warning), dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();

        // After logout the alarm is cancelled, the token and login are removed from preferences,
        // baby.txt and the account's file are deleted, and the menu finishes into the login
        // screen.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertNull(CoreApplication.getPreferences().getString("access_token"));
        assertNull(CoreApplication.getPreferences().getString("userLogin"));
        CoreApplication.getPreferences().setString("userLogin", EMAIL);
        assertFalse(FileUtils.isFileExists(app(), "baby.txt"));
        assertFalse(FileUtils.isFileExists(app(), EMAIL + ".txt"));
        assertTrue(menu.isFinishing());
        follow(menu, LoginActivity.class);
    }
}
