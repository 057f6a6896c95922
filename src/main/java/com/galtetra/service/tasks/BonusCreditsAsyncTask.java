/*
 * Adds bonus credits to the user. Online, it posts the amount and the stored access token to the
 * server and parses a Response. In skip-registration mode, it computes the new balance locally but
 * refuses once the user's rewards count reaches three. The requested amount is kept so the result
 * handler can read it with getAmount.
 */
package com.galtetra.service.tasks;

import com.google.gson.annotations.SerializedName;
import com.galtetra.CoreApplication;
import com.galtetra.entities.UserProfile;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Response;
import com.galtetra.utils.JsonUtils;
import com.pelvelix.R;

public class BonusCreditsAsyncTask extends BasicAsyncTask<Integer, Void, Response> {
    /**
     * Set by whichever hook runs, from the first task argument.
     */
    private int amount;

    public BonusCreditsAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    @Override
    protected Response handleOnline(Integer... arg) {
        this.amount = arg[0];
        Data data = new Data();
        // Sent as a string under the "credits" key.
        data.credits = String.valueOf(this.amount);
        data.token = CoreApplication.getPreferences().getString("access_token");
        String url = "https://login.nursery.example//api/users/AddBonusCredits";
        String jsonString = new DataLoader().httpPostRequest(url, JsonUtils.toJson(data));
        return JsonUtils.fromJson(Response.class, jsonString);
    }

    public int getAmount() {
        return this.amount;
    }

    @Override
    protected Response handleAnonymous(Integer... args) {
        this.amount = args[0];
        CoreApplication app = (CoreApplication) handler.getActivity().getApplication();
        UserProfile user = app.getUserProfile();
        int count = user.getRewardsCount();
        Response response = new Response();
        // Counts 0 to 2 are allowed: with count 2, balance 40 and amount 5, the response balance
        // is 45; count 3 gets only the limit message and no balance.
        if (count < 3) {
            response.setBalance(user.getBalance() + amount);
        } else {
            response.setMessage(app.getString(R.string.rewards_limit));
        }
        return response;
    }

    /**
     * Gson request body for the online call; it shadows the package-level Data class inside this
     * task.
     */
    class Data {
        @SerializedName("access_token") public String token;
        @SerializedName("credits") public String credits;
    }
}
