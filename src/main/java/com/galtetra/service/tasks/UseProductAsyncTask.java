/*
 * Spends one unit of a product. Online, it posts the product id, access token and app version and
 * parses the reply. Anonymously, it checks the locally held quantity and builds the response
 * itself. Every path, including the offline override, records the product id, so callers can read
 * it back through getProductId. getProductPrice looks up the first argument's price in the
 * supplied goods.
 */
package com.galtetra.service.tasks;

import com.google.gson.annotations.SerializedName;
import com.galtetra.CoreApplication;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.utils.ContextUtils;
import com.galtetra.utils.JsonUtils;

public class UseProductAsyncTask extends CreditsAsyncTask<Integer, Void, Response> {

	private int productId;
	
	public UseProductAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
		super(handler, requiresInternet);
	}

	@Override
	protected Response handleOnline(Integer... params) {
		productId = params[0];
		Data data = new Data();
		data.productId = productId;
		data.token = CoreApplication.getPreferences().getString("access_token");
		data.appVersion = ContextUtils.getVersion(handler.getActivity());
		String json = new DataLoader().httpPostRequest("https://login.nursery-app.example/api/product/useproduct", JsonUtils.toJson(data));
		Response object = JsonUtils.fromJson(Response.class, json);
		return object;
	}

    public int getProductId() {
		return productId;
	}
	
	@Override
	protected void offline(Integer... params) {
		super.offline(params);
		productId = params[0];
	}

    @Override
    protected Response handleAnonymous(Integer... params) {
        productId = params[0];
        CoreApplication app = (CoreApplication) CoreApplication.class.cast(handler.getActivity().getApplication());
        Response response = new Response();
        int quantity = app.getUserProfile().getProductQuantity(productId);
        // With a quantity of 3, the reply reports 2 with success 1 and the profile balance; with
        // 0, it reports balance_error with success 0.
        if (quantity > 0) {
            response.setBalance(app.getUserProfile().getBalance());
            response.setQuantity(quantity - 1);
            response.setSuccess(1);
        } else {
            response.setType("balance_error");
            response.setSuccess(0);
        }
        return response;
    }

    @Override
	protected int getProductPrice(Goods goods, Integer... params) {
		return goods.getProductPrice(params[0]);
	}

    class Data {
		@SerializedName("app_version")
		public String appVersion;
		@SerializedName("product_id")
		public int productId;
		@SerializedName("access_token")
		public String token;
	}
}
