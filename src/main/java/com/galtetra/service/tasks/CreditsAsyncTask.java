/*
 * Base for purchases paid in credits: it supplies the skip-registration path, while subclasses
 * supply the online request and getProductPrice.
 */
package com.galtetra.service.tasks;

import com.galtetra.CoreApplication;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;

public abstract class CreditsAsyncTask<T, K, Reponse> extends BasicAsyncTask<T, K, Response> {

    public CreditsAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    /**
     * Reads the balance from the user profile and the price from the cached goods catalogue,
     * passing the task arguments through so each subclass can pick its own price.
     */
    @Override
    protected Response handleAnonymous(T... args) {
        Response response;
        CoreApplication app = (CoreApplication) handler.getActivity().getApplication();
        int balance = app.getUserProfile().getBalance();
        Goods goods = app.getGoods();
        int price = getProductPrice(goods, args);

        response = new Response();
        // An equal balance counts as enough: balance 30 and price 10 give 20 in both balance
        // fields with success 1; balance 5 and price 10 give type balance_error with success 0.
        if (balance >= price) {
            response.setBalance(balance - price);
            response.setUserBalance(balance - price);
            response.setSuccess(1);
        } else {
            response.setType("balance_error");
            response.setSuccess(0);
        }
        return response;
    }

    protected abstract int getProductPrice(Goods goods, T... args);
}
