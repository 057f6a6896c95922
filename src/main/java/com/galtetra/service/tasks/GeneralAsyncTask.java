package com.galtetra.service.tasks;

import android.os.AsyncTask;

import com.galtetra.service.DataLoader;
import com.galtetra.service.OfflineService;

import org.apache.log4j.Logger;

/**
 * Sends a queued request in the background: it posts the first OfflineService's URL and data and
 * logs the reply. It does not extend BasicAsyncTask, so no handler is notified and no result is
 * kept.
 */
public class GeneralAsyncTask extends AsyncTask<OfflineService, Void, Void> {
    private final Logger log = Logger.getLogger(GeneralAsyncTask.class);

    @Override
    protected Void doInBackground(OfflineService... services) {
        // Only the first service is sent; any others passed in are ignored.
        String json = new DataLoader().httpPostRequest(services[0].getUrl(), services[0].getData());
        log.debug(json);
        return null;
    }
}
