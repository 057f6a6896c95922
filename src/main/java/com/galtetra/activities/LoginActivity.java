/*
 * Signs the user in, then loads the profile and the product list before opening the game menu.
 * With a stored token and a network, onCreate starts GetUserAsyncTask; the sign-in button hashes
 * the password, validates the input and runs SignInAsyncTask, whose success stores the token and
 * also continues with GetUserAsyncTask. onGetUser merges device settings from the cached
 * "<login>.txt" profile, then GetProductsAsyncTask fills the goods and onGetProducts opens the
 * menu. Skipping registration uses an "anonymous" profile and goes through the same product load.
 */
package com.galtetra.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.Spinner;
import com.galtetra.entities.Credentials;
import com.galtetra.entities.Status;
import com.galtetra.entities.UserProfile;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.tasks.GetProductsAsyncTask;
import com.galtetra.service.tasks.GetUserAsyncTask;
import com.galtetra.service.tasks.SignInAsyncTask;
import com.galtetra.utils.ClickListenerValidator;
import com.galtetra.utils.ContextUtils;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.HashUtils;
import com.galtetra.utils.JsonUtils;
import com.pelvelix.R;

public class LoginActivity extends CoreActivity implements ReflectionHandler
{
    /**
     * Request code for RegisterActivity; a RESULT_OK reply closes this screen.
     */
    public static final int REGISTER_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.sign_in);
        spinner = new Spinner(this);

        TextView register = (TextView) findViewById(R.id.register_btn);
        register.setOnClickListener(new RegisterClickListener());

        TextView forgotPassword = (TextView) findViewById(R.id.forgot_password_btn);
        forgotPassword.setOnClickListener(new ForgotPasswordClickListener());

        Button signIn = (Button) findViewById(R.id.sign_in_btn);
        signIn.setOnClickListener(new SignInClickListener());

        // A null token counts as never signed in on this device.
        final String accessToken = CoreApplication.getPreferences().getString("access_token");
        boolean registered = accessToken != null;
        if (((CoreApplication) getApplication()).isNetworkAvailable() && registered)
        {
            spinner.show();
            // The spinner stays up until onGetUser dismisses it.
            new GetUserAsyncTask(this, false).execute(accessToken);
        }
        else
        {
            // When offline with a token, the profile cached in "<login>.txt" is used and the
            // product load is skipped; without a readable cached profile the sign-in form stays.
            if (registered)
            {
                final String login = CoreApplication.getPreferences().getString("userLogin");
                final String json = FileUtils.readFile(this, login + ".txt");
                UserProfile user = JsonUtils.fromJson(UserProfile.class, json);
                if (user != null)
                {
                    ((CoreApplication) getApplication()).setUserProfile(user);
                    startMenuActivity();
                }
            }
        }

        // The skip link is wired even when the menu was already started, because onCreate still
        // runs to the end.
        initSkipRegistration();
    }

    /**
     * A result with no login but a message is treated as a server error and shown. Otherwise the
     * login is stored, and silent mode with its end time, both reminders and the notifications are
     * copied from the cached profile, so these device-side settings carry over into the server
     * profile set on the application.
     */
    @PostExecute(executeClass = GetUserAsyncTask.class)
    public void onGetUser(GetUserAsyncTask asyncTask)
    {
        spinner.dismiss();
        UserProfile user = asyncTask.getResult();
        if (user.getLogin() == null && user.getMessage() != null)
        {
            showNotificationDialog(user.getMessage());
        }
        else
        {
            CoreApplication.getPreferences().setString("userLogin", user.getLogin());

            final String json = FileUtils.readFile(this, user.getLogin() + ".txt");
            UserProfile existUser = JsonUtils.fromJson(UserProfile.class, json);
            if (existUser != null)
            {
                user.setSilentMode(existUser.isSilentMode());
                user.setSilentModeEndTime(existUser.getSilentModeEndTime());
                user.setShowSleepReminder(existUser.showSleepReminder());
                user.setShowSilentModeReminder(existUser.showSilentModeReminder());
                user.setNotifications(existUser.getNotifications());
            }

            ((CoreApplication) getApplication()).setUserProfile(user);
            spinner.show();

            String version = ContextUtils.getVersion(this);
            // A real sign-in clears the skip flag left by an earlier anonymous session.
            CoreApplication.setSkipRegistration(false);
            // The product request carries the app version; its result arrives in onGetProducts.
            new GetProductsAsyncTask(this, false, version).execute();
        }
    }

    @PostExecute(executeClass = GetProductsAsyncTask.class)
    public void onGetProducts(GetProductsAsyncTask asyncTask)
    {
        spinner.dismiss();

        // The goods are stored whatever the task returned, and then the menu opens.
        Goods goods = asyncTask.getResult();
        ((CoreApplication) getApplication()).setGoods(goods);

        startMenuActivity();
    }

    /**
     * Three outcomes: SUCCESS stores the token and chains GetUserAsyncTask with the spinner still
     * up; a null result is shown as a connection problem; any other status is shown as wrong
     * credentials.
     */
    @PostExecute(executeClass = SignInAsyncTask.class)
    public void onSignIn(SignInAsyncTask asyncTask)
    {
        Status status = asyncTask.getResult() == null ? null : asyncTask.getResult().getStatus();
        if (Status.SUCCESS == status)
        {
            String accessToken = asyncTask.getResult().getAccessToken();
            CoreApplication.getPreferences().setString("access_token", accessToken);
            new GetUserAsyncTask(this, false).execute(accessToken);
        }
        else if (status == null)
        {
            spinner.dismiss();
            showNotificationDialog(getString(R.string.connection_problem));
        }
        else
        {
            spinner.dismiss();
            showNotificationDialog(getString(R.string.wrong_credentials));
        }
    }

    private void initSkipRegistration()
    {
        TextView skipRegistration = (TextView) findViewById(R.id.skip_registration);
        skipRegistration.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CoreApplication.setSkipRegistration(true);
                skipRegistration();
            }
        });
    }

    /**
     * Reuses a cached anonymous profile as is. A fresh one is seeded with 3 baby save items, a
     * balance of 3, and consumable products 201 and 301 each added with 2. Unlike onGetUser, this
     * path starts the product load directly, with no server profile.
     */
    private void skipRegistration()
    {
        final String login = "anonymous";
        CoreApplication.getPreferences().setString("userLogin", login);

        final String json = FileUtils.readFile(this, login + ".txt");
        UserProfile user = JsonUtils.fromJson(UserProfile.class, json);
        if (user == null)
        {
            user = new UserProfile();
            user.setBabySaveItems(3);
            user.setBalance(3);
            user.setLogin(login);
            user.addConsumableProduct(201, 2);
            user.addConsumableProduct(301, 2);
        }

        ((CoreApplication) getApplication()).setUserProfile(user);
        spinner.show();

        String version = ContextUtils.getVersion(this);
        new GetProductsAsyncTask(this, false, version).execute();
    }

    /**
     * Finishing means going back from the menu does not return to the login screen.
     */
    private void startMenuActivity()
    {
        Intent intent = new Intent(this, GameMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A message dialog with a single OK button that only dismisses it.
     */
    private void showNotificationDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * super is not called here; only a successful registration closes this screen, and any other
     * reply leaves the form in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REGISTER_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            finish();
        }
    }

    /**
     * The password is trimmed and hashed before validation, so validateData checks the hash, not
     * the typed text.
     */
    class SignInClickListener extends ClickListenerValidator
    {
        @Override
        public void onClick(View view)
        {
            final EditText password = (EditText) findViewById(R.id.password_field);
            String passwordString = password.getText().toString().trim();
            passwordString = HashUtils.hashString(passwordString);

            Credentials user = new Credentials();
            user.setEmail(((EditText) findViewById(R.id.email_field)).getText().toString().trim());
            user.setPassword(passwordString);

            Integer messageId = validateData(user);
            if (messageId != null)
            {
                String message = getString(messageId);
                showNotificationDialog(message);
            }
            else
            {
                spinner.show();
                // The spinner stays up through sign-in and, on success, through the chained user
                // and product loads.
                new SignInAsyncTask(LoginActivity.this, true).execute(user);
            }
        }
    }

    class RegisterClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            // Started for a result so that a completed registration can close this screen in
            // onActivityResult.
            startActivityForResult(intent, REGISTER_REQUEST_CODE);
        }
    }

    class ForgotPasswordClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(LoginActivity.this, ForgotPassActivity.class);
            // Opened without expecting a result; the login form stays underneath.
            startActivity(intent);
        }
    }
}
