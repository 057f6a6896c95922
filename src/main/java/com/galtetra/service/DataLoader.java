/*
 * Sends blocking JSON HTTP requests through the Apache HttpClient and returns the response body as
 * a string. Each call builds its own client with a ten-second connection timeout and no Expect:
 * 100-continue handshake. Its connection manager is shut down afterwards, so connections are not
 * reused between calls. URLs pass through route first, which lets a system property redirect the
 * known hosts. Any exception is printed and yields a null result.
 */
package com.galtetra.service;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class DataLoader {

    private final Logger log = Logger.getLogger(DataLoader.class);
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON =
            "application/json;charset=UTF-8";

    /**
     * The system property nursery.server, when set, names a base URL that takes the place of
     * either game host; otherwise the URL is used as given.
     */
    private static String route(String url) {
        String base = System.getProperty("nursery.server");
        // A URL that starts with either host and its trailing slash has that prefix swapped for
        // the property value, and the path is kept; other URLs pass unchanged. The property value
        // is used as a regex replacement, so a dollar sign or backslash in it has special meaning.
        return base == null ? url : url.replaceFirst("^https?://login\\.nursery(-app)?\\.example/", base);
    }

    public String httpPostRequest(String url, String jsonString) {
        String jResult = null;
        HttpParams httpParams = new BasicHttpParams();
        // Only the connect timeout is set; no read timeout is configured here.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            HttpPost httppost = new HttpPost(route(url));
            StringEntity se = new StringEntity(jsonString, HTTP.UTF_8);
            httppost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            httppost.setEntity(se);
            HttpResponse response = httpclient.execute(httppost);

            // The body is returned whatever the status code is; the status appears only in the
            // log, which shows the URL before routing.
            jResult = EntityUtils.toString(response.getEntity());
            log.info("URL:" + url + ", status code:" + response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so each call releases its connections.
            httpclient.getConnectionManager().shutdown();
        }
        return jResult;
    }

    public String httpGetRequest(String url) {
        String jResult = null;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            HttpGet httpget = new HttpGet(route(url));
            httpget.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            HttpResponse response = httpclient.execute(httpget);

            jResult = EntityUtils.toString(response.getEntity());
            log.info("URL:" + url + ", status code:" + response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return jResult;
    }
}
