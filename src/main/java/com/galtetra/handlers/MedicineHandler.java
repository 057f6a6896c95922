/*
 * Shows the medicine scene. The constructor hides menu_container, lays an overlay showing the
 * medicine image above bottom_menu, and plays the medicine sound with the drink sound chained
 * after it. destroy restores the menu and removes the overlay but does not touch the sounds.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.interfaces.Complete;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Medicine;
import com.pelvelix.R;

public class MedicineHandler implements Destroyable {

    private ViewGroup rootView;
    private View blurView;

    @SuppressLint("InflateParams")
    public MedicineHandler(final Medicine handler, ViewGroup rootView) {
        this.rootView = rootView;
        rootView.findViewById(R.id.menu_container).setVisibility(View.GONE);
        this.blurView = LayoutInflater.from(handler.getContext()).inflate(R.layout.blur_item, null);
        ImageView blurImage = ImageView.class.cast(this.blurView.findViewById(R.id.blur_img));
        blurImage.setBackgroundResource(R.drawable.medicine);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The ABOVE rule takes effect only when rootView is a RelativeLayout that contains
        // bottom_menu; the overlay then fills the space above that menu.
        params.addRule(RelativeLayout.ABOVE, R.id.bottom_menu);
        this.blurView.setLayoutParams(params);
        rootView.addView(this.blurView);

        // Medicine sound, followed by the drinking sound
        final Complete callback = new Complete() {
            @Override
            public void onComplete() {
                handler.playResource(R.raw.drink, 1500);
            }
        };
        // The callback's onComplete starts the drink sound, so drinking is heard only after the
        // medicine sound finishes.
        handler.playResource(R.raw.medicine, 3000, callback);
    }

    @Override
    public void destroy() {
        this.rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
        this.rootView.removeView(this.blurView);
    }
}
