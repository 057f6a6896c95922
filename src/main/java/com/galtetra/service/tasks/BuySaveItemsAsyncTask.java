/*
 * Buys an additional save item with credits. Online, it posts the item number from the first
 * argument with the access token and parses a Response. Anonymously, the inherited
 * CreditsAsyncTask check compares the balance with the save-item price from the goods catalogue.
 */
package com.galtetra.service.tasks;

import com.google.gson.annotations.SerializedName;
import com.galtetra.CoreApplication;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.utils.JsonUtils;

import org.apache.log4j.Logger;

public class BuySaveItemsAsyncTask extends CreditsAsyncTask<Integer, Void, Response> {
    public final Logger logger = Logger.getLogger(BuySaveItemsAsyncTask.class);

    public BuySaveItemsAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    @Override
    protected Response handleOnline(Integer... args) {
        Data data = new Data();
        data.token = CoreApplication.getPreferences().getString("access_token");
        // The first task argument selects the item; any further arguments are ignored.
        data.itemNumber = args[0];
        String url = "https://login.nursery.example/api/product/buyAdditionalSaveItem";
        String result = new DataLoader().httpPostRequest(url, JsonUtils.toJson(data));
        return JsonUtils.fromJson(Response.class, result);
    }

    @Override
    protected int getProductPrice(Goods goods, Integer... args) {
        // The same first argument keys the price, so online and offline purchases refer to the
        // same item number.
        return goods.getSaveItemsCredits(args[0]);
    }

    /**
     * Gson request body; it shadows the package-level Data class inside this task.
     */
    class Data {
        @SerializedName("access_token") public String token;
        @SerializedName("itemNumber") public int itemNumber;
    }
}
