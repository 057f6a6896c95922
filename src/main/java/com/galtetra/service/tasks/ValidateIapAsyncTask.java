/*
 * Credits a purchase. Online, it posts the purchase data, enriched with the access token and an os
 * field, to the add-credits endpoint and parses the reply. Offline, it appends the same enriched
 * call to the per-user _to_save.txt queue file, keeping earlier entries. Anonymously, it adds the
 * price of the stored id to the local balance without any network call. The id given at
 * construction is used only by the anonymous path and by getId.
 */
package com.galtetra.service.tasks;

import com.galtetra.CoreApplication;
import com.galtetra.config.Settings;
import com.galtetra.service.DataLoader;
import com.galtetra.service.OfflineService;
import com.galtetra.service.OfflineServiceList;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Response;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class ValidateIapAsyncTask extends BasicAsyncTask<String, Void, Response> {

    public final Logger logger = Logger.getLogger(ValidateIapAsyncTask.class);
    private String id;

    public ValidateIapAsyncTask(ReflectionHandler handler, boolean requiresInternet, String id) {
        super(handler, requiresInternet);
        this.id = id;
    }

    @Override
    protected Response handleOnline(String... params) {
        Class<Response> responseClass = Response.class;
        String data = getJsonData(params[0]);
        String result = new DataLoader().httpPostRequest("https://login.nursery-app.example/api/users/addcredits", data);
        Response response = JsonUtils.fromJson(responseClass, result);
        return response;
    }

    @Override
    protected void handleOffline(String... params) {
        Class<OfflineServiceList> responseClass = OfflineServiceList.class;
        String login = CoreApplication.getPreferences().getString("userLogin");
        String content = FileUtils.readFile(handler.getActivity(), login + "_to_save.txt");
        OfflineServiceList response = JsonUtils.fromJson(responseClass, content);
        // The body is built at queue time, so the later call carries the token stored when it was
        // queued.
        String param = getJsonData(params[0]);
        OfflineService offlineService = new OfflineService("https://login.nursery-app.example/api/users/addcredits", param);
        if (response == null) {
            response = new OfflineServiceList();
        }
        response.addService(offlineService);
        FileUtils.saveToFile(handler.getActivity(), login + "_to_save.txt", JsonUtils.toJson(response));
    }

    public String getId() {
        return id;
    }

    @Override
    protected Response handleAnonymous(String... args) {
        CoreApplication app = (CoreApplication) CoreApplication.class.cast(handler.getActivity().getApplication());
        int balance = app.getUserProfile().getBalance();
        int price = Settings.getPrice(id);
        Response response = new Response();
        // For example, a balance of 100 and a price of 50 for this id put 150 in both balance
        // fields.
        response.setBalance(balance + price);
        response.setUserBalance(balance + price);
        response.setSuccess(1);
        return response;
    }

    /**
     * Parses the argument as a JSON object and adds the access_token and os keys. If parsing
     * fails, the exception is logged at debug level and the original string is returned unchanged,
     * without those keys.
     */
    private String getJsonData(String param) {
        String data = param;
        try {
            JSONObject json = new JSONObject(param);
            json.put("access_token", CoreApplication.getPreferences().getString("access_token"));
            json.put("os", "ANDROID");
            data = json.toString();
        } catch (Exception e) {
            logger.debug(e);
        }
        return data;
    }

}
