package com.galtetra.service.tasks;

import com.galtetra.entities.DialogSettings;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.utils.JsonUtils;

import java.util.List;

/**
 * Fetches the list of notification dialog settings from the server with a GET request. Anonymous
 * users take the same path, and the task always requires the internet.
 */
public class GetNotificationsAsyncTask extends BasicAsyncTask<Void, Void, List<DialogSettings>> {

    public GetNotificationsAsyncTask(ReflectionHandler handler) {
        // Always requires the internet, so without a network the handler gets noNetworkConnection
        // instead of a list.
        super(handler, true);
    }

    @Override
    protected List<DialogSettings> handleOnline(Void... arg) {
        String url = "http://login.nursery.example/api/users/notifications";
        String jsonString = new DataLoader().httpGetRequest(url);
        // A null reply yields a null list instead of being parsed; the reply is read as a JSON
        // array of DialogSettings.
        return jsonString == null ? null : JsonUtils.fromJsonList(DialogSettings[].class, jsonString);
    }

    @Override
    protected List<DialogSettings> handleAnonymous(Void... args) {
        // Skip-registration mode is checked before connectivity in doInBackground, so this request
        // goes out even with no network.
        return handleOnline(args);
    }
}
