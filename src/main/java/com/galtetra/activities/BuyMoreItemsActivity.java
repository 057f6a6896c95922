/*
 * Screen for buying more save items with credits. The activity shows a BuyMoreItemsComponent with
 * itself as click listener. buyMoreItems() remembers the count, shows the spinner and runs
 * BuySaveItemsAsyncTask. When that task finishes, onGetBalance() either reports the error, or
 * updates the profile with the new balance and price and then closes the screen.
 */
package com.galtetra.activities;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.BuyMoreItemsComponent;
import com.galtetra.controls.Spinner;
import com.galtetra.interfaces.SingleChoiceDialog;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.BuySaveItemsAsyncTask;
import com.pelvelix.R;

public class BuyMoreItemsActivity extends CoreActivity implements ReflectionHandler {

    /**
     * Holds the requested quantity between the purchase call and its result, so the price is
     * worked out for the same count.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_more_items);

        spinner = new Spinner(this);

        BuyMoreItemsComponent view = new BuyMoreItemsComponent(this);
        LinearLayout root = (LinearLayout) findViewById(R.id.root);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.addView(view, frameParams);

        // The component reports user actions to this activity.
        view.setClickListener(this);
    }

    public void buyMoreItems(int count) {
        this.count = count;
        spinner.show();
        new BuySaveItemsAsyncTask(this, true).execute(count);
    }

    /**
     * A non-null response type marks a failure. "balance_error" shows the no-credits text; any
     * other type shows the server message. The activity stays open so the user can try again.
     */
    @PostExecute(executeClass = BuySaveItemsAsyncTask.class)
    public void onGetBalance(BuySaveItemsAsyncTask task) {
        spinner.dismiss();
        Response response = task.getResult();
        int price;
        if (response.getType() != null) {
            showNotificationDialog(
                    "balance_error".equals(response.getType()) ? getString(R.string.no_credits) : response.getMessage(),
                    R.string.alert, R.string.ok);
        } else {
            Goods goods = ((CoreApplication) getApplication()).getGoods();
            // The price is computed locally from the application's Goods for the stored count, not
            // read from the response.
            price = goods.getSaveItemsCredits(count);
            updateUserProfile(response.getBalance(), null, null, count, price, "Save Items");
            // Closing the dialog finishes the activity, which returns the user to the previous
            // screen.
            showSingleChoiceDialog(R.string.app_name, R.string.bought_save_items, R.string.ok, new SingleChoiceDialog() {
                @Override
                public void onChoice() {
                    BuyMoreItemsActivity.this.finish();
                }
            });
        }
    }

}
