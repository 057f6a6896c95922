/*
 * Registers a new account by posting the user object's JSON and parsing a RegisterResponse. The
 * anonymous path sends the same request.
 */
package com.galtetra.service.tasks;

import com.galtetra.entities.User;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.RegisterResponse;
import com.galtetra.utils.JsonUtils;

public class RegisterAsyncTask extends BasicAsyncTask<User, Void, RegisterResponse> {

    public RegisterAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    @Override
    protected RegisterResponse handleOnline(User... arg) {
        User user = arg[0];
        String url = "https://login.nursery.example/api/users/register";
        // The request body comes from the User object's own toJson, not from the shared JSON
        // helper.
        String jsonString = new DataLoader().httpPostRequest(url, user.toJson().toString());
        return JsonUtils.fromJson(RegisterResponse.class, jsonString);
    }

    @Override
    protected RegisterResponse handleAnonymous(User... args) {
        // Skip-registration mode is checked before connectivity in doInBackground, so this request
        // goes out even with no network.
        return handleOnline(args);
    }
}
