/*
 * Loads the goods catalogue that CreditsAsyncTask subclasses use for prices. Online, it posts the
 * token, app version and OS name. When that reply cannot be parsed into a catalogue in
 * skip-registration mode, or an anonymous user is offline with nothing cached, it builds a
 * built-in catalogue instead. Without network, an anonymous user gets the catalogue the
 * application already holds, if any.
 */
package com.galtetra.service.tasks;

import com.google.gson.annotations.SerializedName;
import com.galtetra.CoreApplication;
import com.galtetra.config.Settings;
import com.galtetra.enums.MenuItem;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.HireNanny;
import com.galtetra.service.entities.Products;
import com.galtetra.service.entities.SaveItem;
import com.galtetra.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GetProductsAsyncTask extends BasicAsyncTask<Integer, Void, Goods> {
    /**
     * App version given at construction; it is sent with every online request.
     */
    private String version;

    class Data {
        @SerializedName("access_token") public String token;
        @SerializedName("app_version") public String appVersion;
        /**
         * Fixed default, so every request reports the Android platform.
         */
        @SerializedName("os") public String os = "ANDROID";
    }

    public GetProductsAsyncTask(ReflectionHandler handler, boolean requiresInternet,
            String versionName) {
        super(handler, requiresInternet);
        this.version = versionName;
    }

    @Override
    protected Goods handleOnline(Integer... arg) {
        Data data = new Data();
        data.token = CoreApplication.getPreferences().getString("access_token");
        data.appVersion = version;
        String url = "https://login.nursery.example/api/product";
        String jsonString = new DataLoader().httpPostRequest(url, JsonUtils.toJson(data));
        Goods goods = JsonUtils.fromJson(Goods.class, jsonString);
        // The fallback applies only in skip-registration mode; a registered user with an
        // unreadable reply gets null.
        if (goods == null && CoreApplication.isSkipRegistration()) {
            goods = getInitGoods();
        }
        return goods;
    }

    @Override
    protected Goods handleAnonymous(Integer... args) {
        Goods goods = null;
        CoreApplication app = (CoreApplication) handler.getActivity().getApplication();
        // Anonymous users still go online when the application reports a network, so a server
        // catalogue is preferred over cached or built-in data.
        if (app.isNetworkAvailable()) {
            goods = handleOnline(args);
        } else {
            // The cached catalogue is preferred over the built-in one, keeping whatever the last
            // successful load left there.
            goods = app.getGoods();
            if (goods == null) {
                goods = getInitGoods();
            }
        }
        return goods;
    }

    /**
     * Built-in product catalogue used when the server cannot be reached.
     */
    private Goods getInitGoods() {
        Goods goods = new Goods();
        // Fixed product entries, each built from two integers; some ids come from MenuItem
        // constants so they match the menu.
        Products[] products = new Products[] {
                new Products(1103, 7), new Products(1104, 9), new Products(1105, 9), new Products(1203, 9),
                new Products(1106, 9), new Products(1402, 9), new Products(1107, 9), new Products(1302, 11),
                new Products(1201, 10), new Products(1301, 10), new Products(1204, 11), new Products(1202, 11),
                new Products(1205, 11), new Products(2101, 10), new Products(2103, 9), new Products(2104, 9),
                new Products(2203, 9), new Products(2202, 9), new Products(2105, 9), new Products(2402, 11),
                new Products(2206, 11), new Products(2205, 9), new Products(2303, 10), new Products(2302, 10),
                new Products(2304, 10), new Products(2301, 11), new Products(2204, 11), new Products(2207, 11),
                new Products(1403, 10), new Products(1404, 10), new Products(2403, 10), new Products(2404, 10),
                new Products(MenuItem.TICKLE.getProductId(), 7), new Products(MenuItem.SAY_MAMA.getProductId(), 7),
                new Products(MenuItem.LAKE.getProductId(), 7), new Products(MenuItem.GARDEN.getProductId(), 7), new Products(MenuItem.RABBIT.getProductId(), 7),
                new Products(MenuItem.TEDDY_BEAR.getProductId(), 7), new Products(MenuItem.RATTLE_HEARTS.getProductId(), 7),
                new Products(MenuItem.LULLABY_VALENTINES.getProductId(), 9), new Products(MenuItem.LULLABY_CRISTMAS.getProductId(), 9),
                new Products(4001, 7), new Products(3301, 7),
                new Products(3201, 7), new Products(3203, 7), new Products(3111, 10)
        };
        // Consumable entries go into a list kept apart from the regular products.
        Products[] consumableProducts = new Products[] {new Products(5001, 10), new Products(201, 1),
                new Products(301, 1)};
        List<HireNanny> hireNannyList = new ArrayList<HireNanny>();
        Map<Integer, Integer> nanny = Settings.getHireNanny();
        // One HireNanny entry is made for each settings entry, keeping the map's key and value.
        for (int key : nanny.keySet()) {
            int credits = nanny.get(key);
            hireNannyList.add(new HireNanny(key, credits));
        }
        List<SaveItem> saveItemList = new ArrayList<SaveItem>();
        Map<Integer, Integer> saveItems = Settings.getSaveItems();
        // Save items are built the same way from their own settings map; SaveItem prices are what
        // BuySaveItemsAsyncTask looks up offline.
        for (int key : saveItems.keySet()) {
            int credits = saveItems.get(key);
            saveItemList.add(new SaveItem(key, credits));
        }
        goods.setProducts(Arrays.asList(products));
        goods.setConsumableProducts(Arrays.asList(consumableProducts));
        goods.setHireNanny(hireNannyList);
        goods.setSaveItems(saveItemList);
        // A fixed 50, read through getReanimateBaby when ReanimateBabyAsyncTask checks the balance
        // offline.
        goods.setReanimateBaby(50);
        return goods;
    }
}
