package com.galtetra.service.tasks;

import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a password reset for the email in the first argument and delivers the
 * raw response string. In skip-registration mode there is nothing to reset, so the result is null.
 */
public class ForgotPasswordAsyncTask extends BasicAsyncTask<String, Void, String> {

    public ForgotPasswordAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    @Override
    protected String handleOnline(String... arg) {
        JSONObject json = new JSONObject();
        try {
            json.put("Email", arg[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "http://login.nursery.example/api/users/RestorePassword";
        return new DataLoader().httpPostRequest(url, json.toString());
    }

    @Override
    protected String handleAnonymous(String... args) {
        // The handler receives a null result for anonymous users.
        return null;
    }
}
