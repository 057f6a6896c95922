/*
 * Hires a nanny for a time given as the first argument, paid in credits. Online, it posts the
 * time, token and app version using the package-level Data class. Anonymously, CreditsAsyncTask
 * prices the stored time from the goods catalogue and checks the balance. The time stays readable
 * through getTime.
 */
package com.galtetra.service.tasks;

import com.galtetra.CoreApplication;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.utils.ContextUtils;
import com.galtetra.utils.JsonUtils;

public class HireNannyAsyncTask extends CreditsAsyncTask<Integer, Void, Response> {
    /**
     * Read by getProductPrice, so it must be set before the parent's price check.
     */
    private int time;

    public HireNannyAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    @Override
    protected Response handleOnline(Integer... arg) {
        this.time = arg[0];
        Data data = new Data();
        // The time is sent as a string under the "nanny_time" key.
        data.time = String.valueOf(arg[0]);
        data.token = CoreApplication.getPreferences().getString("access_token");
        data.appVersion = ContextUtils.getVersion(handler.getActivity());
        String url = "https://login.nursery.example/api/product/hirenanny";
        String jsonString = new DataLoader().httpPostRequest(url, JsonUtils.toJson(data));
        return JsonUtils.fromJson(Response.class, jsonString);
    }

    public int getTime() {
        return this.time;
    }

    @Override
    protected Response handleAnonymous(Integer... args) {
        // Set before the parent call because getProductPrice reads this field, not the arguments;
        // otherwise the price would use a stale or zero time.
        time = args[0];
        return super.handleAnonymous(args);
    }

    @Override
    protected int getProductPrice(Goods goods, Integer... args) {
        return goods.getNannyCredits(time);
    }
}
