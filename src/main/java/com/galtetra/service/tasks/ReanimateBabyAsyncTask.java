package com.galtetra.service.tasks;

import com.google.gson.annotations.SerializedName;
import com.galtetra.CoreApplication;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.utils.JsonUtils;

/**
 * Reanimates the baby for credits. Online, it posts only the access token; anonymously,
 * CreditsAsyncTask compares the balance with the catalogue's reanimate price. Task arguments are
 * not used by either path.
 */
public class ReanimateBabyAsyncTask extends CreditsAsyncTask<Integer, Void, Response> {
    public ReanimateBabyAsyncTask(ReflectionHandler baseActivity, boolean requiresInternet) {
        super(baseActivity, requiresInternet);
    }

    @Override
    protected Response handleOnline(Integer... arg) {
        Data data = new Data();
        data.token = CoreApplication.getPreferences().getString("access_token");
        String url = "https://login.nursery.example/api/product/reanimateBaby";
        String jsonString = new DataLoader().httpPostRequest(url, JsonUtils.toJson(data));
        return JsonUtils.fromJson(Response.class, jsonString);
    }

    @Override
    protected int getProductPrice(Goods goods, Integer... args) {
        // One fixed price regardless of arguments; the built-in catalogue sets it to 50.
        return goods.getReanimateBaby();
    }

    /**
     * Gson request body with only the token; it shadows the package-level Data class.
     */
    class Data {
        @SerializedName("access_token") public String token;
    }
}
