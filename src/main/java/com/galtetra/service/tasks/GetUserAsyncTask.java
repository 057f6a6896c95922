/*
 * Fetches the user profile with a GET request that carries the access token, given as the first
 * argument, in the query string. The anonymous path sends the same request.
 */
package com.galtetra.service.tasks;

import com.galtetra.entities.UserProfile;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.utils.JsonUtils;

public class GetUserAsyncTask extends BasicAsyncTask<String, Void, UserProfile> {

    public GetUserAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    @Override
    protected UserProfile handleOnline(String... arg) {
        String token = arg[0];
        // Builds the URL from the server root, the endpoint path and the token, which is inserted
        // as given without encoding.
        String url = String.format("%s%s?access_token=%s", "https://login.nursery.example/", "api/users/get", token);
        String jsonString = new DataLoader().httpGetRequest(url);
        return JsonUtils.fromJson(UserProfile.class, jsonString);
    }

    @Override
    protected UserProfile handleAnonymous(String... args) {
        // Skip-registration mode is checked before connectivity in doInBackground, so this request
        // goes out even with no network.
        return handleOnline(args);
    }
}
