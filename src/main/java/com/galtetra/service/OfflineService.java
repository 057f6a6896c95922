package com.galtetra.service;

/**
 * A POST that could not be sent while offline: its url and JSON body, kept with Gson in the
 * user's queue file until it is replayed.
 */
public class OfflineService {

    private String url;
    private String data;

    public OfflineService(String url, String data) {
        this.url = url;
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }
}
