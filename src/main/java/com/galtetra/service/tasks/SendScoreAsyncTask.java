/*
 * Sends a score for the signed-in user and returns the raw server reply. The stored access token
 * and the first integer argument go both in the JSON body and in the URL query string. The
 * anonymous path returns null.
 */
package com.galtetra.service.tasks;

import com.google.gson.annotations.SerializedName;
import com.galtetra.CoreApplication;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.utils.JsonUtils;

public class SendScoreAsyncTask extends BasicAsyncTask<Integer, Void, String> {


	public SendScoreAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
		super(handler, requiresInternet);
	}

	@Override
	protected String handleOnline(Integer... score) {
		String accessToken = CoreApplication.getPreferences().getString("access_token");
		Data data = new Data();
		data.accessToken = accessToken;
		data.score = score[0];
		String param = JsonUtils.toJson(data);
		String url = String.format("api/users/sendscore?access_token=%s&score=%s", accessToken, score[0]);
		String result = new DataLoader().httpPostRequest("https://login.nursery-app.example/" + url, param);
		return result;
	}

	@Override
	protected String handleAnonymous(Integer... args) {
		return null;
	}

    /**
     * Gson body shape; the annotation maps the token field to the access_token key.
     */
    class Data {
        @SerializedName("access_token")
        public String accessToken;
        public int score;
	}
}
