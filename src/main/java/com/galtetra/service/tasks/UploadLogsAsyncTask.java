/*
 * Builds the log upload as JSON by hand and returns the server's raw reply. Each log entry becomes
 * an object with its title under text and its date formatted as yyyy-MM-dd HH:mm. These objects go
 * into an array, posted alongside the baby's name, score and the stored access token.
 */
package com.galtetra.service.tasks;

import android.annotation.SuppressLint;

import com.galtetra.CoreApplication;
import com.galtetra.entities.Baby;
import com.galtetra.entities.BabyLog;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogsAsyncTask extends BasicAsyncTask<Baby, Void, String> {

	@SuppressLint("SimpleDateFormat")
	private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public UploadLogsAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
		super(handler, requiresInternet);
	}

	@Override
	protected String handleOnline(Baby... params) {
		JSONObject json = new JSONObject();
		JSONArray arr = new JSONArray();
		// If building the JSON throws, the error is only printed, and whatever fields were already
		// added are still posted.
		try {
			for (int i = 0; i < params[0].getLogs().size(); i++) {
				BabyLog log = params[0].getLogs().get(i);
				JSONObject obj = new JSONObject();
				obj.put("text", log.getTitle());
				obj.put("date", format.format(log.getDate()));
				arr.put(obj);
			}
			json.put("baby_name", params[0].getName());
			json.put("log", arr);
			json.put("score", params[0].score);
            json.put("access_token", CoreApplication.getPreferences().getString("access_token"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = new DataLoader().httpPostRequest("https://login.nursery-app.example/api/logs", json.toString());
		return result;
	}

    @Override
    protected String handleAnonymous(Baby... params) {
        return null;
    }
}
