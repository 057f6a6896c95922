/*
 * Shows a window of up to three ShelfItems, starting at index, in its first children. setData
 * binds each child from the Buyable listener: it hides items not visible for the age and shows the
 * image, a price badge and text, and a count for consumables. A click hands the item to the
 * listener unless it is already purchased. moveNext and movePrevious shift the window by one and
 * bind again with the stored listener and data. If the last visible item is unavailable, a cover
 * view two levels up is tinted.
 */
package com.galtetra.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.entities.UserProfile;
import com.galtetra.enums.ShelfItem;
import com.galtetra.listeners.Buyable;
import com.galtetra.service.entities.Goods;
import com.pelvelix.R;

public class StoreShelfLayout extends LinearLayout {

    private static final int VISIBLE_ITEMS = 3;
    /**
     * Position in data of the first shown item; starts at 0 and moves only through moveNext and
     * movePrevious.
     */
    private int index;
    private ShelfItem[] data;
    private Buyable listener;

    public StoreShelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreShelfLayout(Context context) {
        super(context);
    }

    public void setData(final Buyable listener, ShelfItem...data) {

        this.listener = listener;
        this.data = data;

        // The window is three items, or fewer when fewer children exist; data must hold at least
        // index + count entries.
        int count = Math.min(getChildCount(), VISIBLE_ITEMS);
        // Ends up holding only the last visible item's availability; it starts true, so a window
        // with no visible items never tints the cover.
        boolean available = true;

        for (int i = 0; i < count; i++) {

            final View child = getChildAt(i);
            final ShelfItem shelfItem = data[index + i];

            if (!shelfItem.isVisible(listener.getAge())) {
                child.setVisibility(View.GONE);
                // A hidden child keeps its old bindings, since the steps below are skipped.
                continue;
            }
            child.setVisibility(View.VISIBLE);

            final boolean paid = listener.isItemPurchased(shelfItem.getProductId());
            available = shelfItem.isAvailable(listener.getAge());
            final int price = listener.getProductPrice(shelfItem.getProductId());
            ImageView image = ImageView.class.cast(child.findViewById(R.id.image));
            ImageView priceBg = ImageView.class.cast(child.findViewById(R.id.price_bg));
            TextView priceText = TextView.class.cast(child.findViewById(R.id.price));

            image.setImageResource(shelfItem.getImage());

            priceBg.setImageResource(paid ? R.drawable.price_paid : R.drawable.price_bg_mark);
            // The badge is hidden for free or unavailable items and shows the paid image once the
            // item is purchased.
            priceBg.setVisibility(price == 0 || !available ? View.GONE : View.VISIBLE);


            boolean consumable = listener.isItemConsumable(shelfItem.getProductId());
            // The price text appears only for an unpaid, priced, available item.
            if (!paid && price != 0 && available) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(String.valueOf(price));
            } else {
                priceText.setVisibility(View.GONE);
            }

            if (consumable && available) {
                TextView productCountText = TextView.class.cast(child.findViewById(R.id.product_count));
                productCountText.setText(String.valueOf(listener.getProductCount(shelfItem.getProductId())));
                child.findViewById(R.id.count_container).setVisibility(View.VISIBLE);
            } else {
                child.findViewById(R.id.count_container).setVisibility(View.GONE);
            }

            if (paid) {
                // Clearing the listener matters because children are reused when the window moves.
                child.setOnClickListener(null);
            } else {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(shelfItem);
                    }
                });
            }
        }

        if (!available) {
            // The grandparent must be a RelativeLayout holding a view tagged "cover".
            RelativeLayout tabLayout = RelativeLayout.class.cast(getParent().getParent());
            View cover = tabLayout.findViewWithTag("cover");
            cover.setBackgroundColor(getResources().getColor(R.color.shelf_unavailable));
        }
    }

    public void moveNext() {
        if (hasNext()) {
            index++;
            setData(listener, data);
        }

    }

    public void movePrevious() {
        if (hasPrevious()) {
            index--;
            setData(listener, data);
        }
    }

    public boolean hasNext() {
        // With 5 items, index 2 gives 2 + 3 < 5, which is false, so the last window shows items 2
        // to 4.
        return index + VISIBLE_ITEMS < data.length;
    }

    public boolean hasPrevious() {
        return index > 0;
    }


    /**
     * Checks the profile's product ids for the given id.
     */
    public boolean purchased(UserProfile userProfile, int productId) {
        return userProfile.getProductIds().contains(productId);
    }

    public int getPrice(Goods goods, int productId) {
        return goods.getProductPrice(productId);
    }
}
