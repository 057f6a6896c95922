/*
 * Posts the raw feedback string as the request body and returns the server's reply text unparsed;
 * the anonymous path sends nothing and returns null.
 */
package com.galtetra.service.tasks;

import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;

public class SaveFeedbackAsyncTask extends BasicAsyncTask<String, Void, String> {

	public SaveFeedbackAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
		super(handler, requiresInternet);
	}

	@Override
	protected String handleOnline(String... params) {
		String feedback = params[0];
		String result = new DataLoader().httpPostRequest("https://login.nursery-app.example/api/feedback", feedback);
		return result;
	}

    @Override
    protected String handleAnonymous(String... args) {
        return null;
    }
}
