/*
 * Host callbacks that tasks use to check the network, report its absence and reach the activity.
 */
package com.galtetra.service;

import android.app.Activity;

import com.galtetra.service.tasks.BasicAsyncTask;

public interface ReflectionHandler {

	public void noNetworkConnection(BasicAsyncTask task);
	public boolean isNetworkAvailable();
	public Activity getActivity();
}
