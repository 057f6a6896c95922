/*
 * Signs a user in by posting the first credentials object's own JSON form to the users endpoint
 * and mapping the reply onto a RegisterResponse. There is no local fallback: the anonymous path
 * returns null.
 */
package com.galtetra.service.tasks;

import com.galtetra.entities.Credentials;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.RegisterResponse;
import com.galtetra.utils.JsonUtils;

public class SignInAsyncTask extends BasicAsyncTask<Credentials, Void, RegisterResponse> {

	public SignInAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
		super(handler, requiresInternet);
	}

	@Override
	protected RegisterResponse handleOnline(Credentials... user) {
		// Only the first credentials object is sent; any further arguments are ignored.
		String param = user[0].toJson().toString();
		String result = new DataLoader().httpPostRequest("https://login.nursery-app.example/api/users", param);
		RegisterResponse response = JsonUtils.fromJson(RegisterResponse.class, result);
		return response;
	}

    @Override
    protected RegisterResponse handleAnonymous(Credentials... args) {
        return null;
    }
}
