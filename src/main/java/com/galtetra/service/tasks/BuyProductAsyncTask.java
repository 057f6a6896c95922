/*
 * Buys a product with credits. The first task argument is the product id and an optional second
 * one is a title id, defaulting to 0. Online, the product id is posted with the token and app
 * version. Anonymously, CreditsAsyncTask checks the balance against the catalogue price, and a
 * success also reports the owned quantity plus one. Both ids stay readable for the result handler.
 */
package com.galtetra.service.tasks;

import com.google.gson.annotations.SerializedName;
import com.galtetra.CoreApplication;
import com.galtetra.entities.UserProfile;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.utils.ContextUtils;
import com.galtetra.utils.JsonUtils;

public class BuyProductAsyncTask extends CreditsAsyncTask<Integer, Void, Response> {
    private int productId = 0;
    private int titleId;

    public BuyProductAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    @Override
    protected Response handleOnline(Integer... arg) {
        this.productId = arg[0];
        this.titleId = 0;
        // The title id is optional; without it, getTitleId returns 0.
        if (arg.length > 1) {
            titleId = arg[1];
        }

        Data data = new Data();
        // The product id is sent under the "clothing_id" key.
        data.clothingId = productId;
        data.token = CoreApplication.getPreferences().getString("access_token");
        data.appVersion = ContextUtils.getVersion(handler.getActivity());
        String url = "https://login.nursery.example/api/product/buyproduct";
        String jsonString = new DataLoader().httpPostRequest(url, JsonUtils.toJson(data));
        return JsonUtils.fromJson(Response.class, jsonString);
    }

    public int getProductId() {
        return this.productId;
    }

    public int getTitleId() {
        return titleId;
    }

    @Override
    protected Response handleAnonymous(Integer... args) {
        Response response;
        // Stored before the parent's check because the quantity lookup below needs it and the
        // handler reads it afterwards.
        productId = args[0];
        titleId = args.length > 1 ? args[1] : 0;
        response = super.handleAnonymous(args);
        if (response.isSuccess()) {
            CoreApplication app = (CoreApplication) handler.getActivity().getApplication();
            UserProfile user = app.getUserProfile();
            int count = user.getProductQuantity(productId);
            // Only a successful purchase gets a quantity; for example, owning 2 gives 3. A failed
            // purchase keeps the balance_error response unchanged.
            response.setQuantity(count + 1);
        }
        return response;
    }

    @Override
    protected int getProductPrice(Goods goods, Integer... args) {
        // Priced by the product id in the first argument.
        return goods.getProductPrice(args[0]);
    }

    /**
     * Gson request body for the online call; it shadows the package-level Data class.
     */
    class Data {
        @SerializedName("access_token") public String token;
        @SerializedName("clothing_id") public int clothingId;
        @SerializedName("app_version") public String appVersion;
    }
}
