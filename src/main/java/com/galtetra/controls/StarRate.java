/*
 * Inflates a row of star images and gives each star a listener that holds its 1-based position. A
 * click stores that position as the rate and fills every star up to it. rate starts at 3, but the
 * star images change only on the first click.
 */
package com.galtetra.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvelix.R;

public class StarRate extends LinearLayout {

    private int rate = 3;
    private Context context;
    private LinearLayout starsContainer;

    public StarRate(Context context) {
        super(context);
        this.context = context;
        prepareLayout();
    }

    public StarRate(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prepareLayout();
    }

    public int getRate() {
        return this.rate;
    }

    @SuppressLint("InflateParams")
    protected void prepareLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.star_rate, null);

        starsContainer = (LinearLayout) view.findViewById(R.id.stars_container);
        int childrenCount = starsContainer.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            ImageView star = (ImageView) starsContainer.getChildAt(i);
            // Uses i + 1, so the first star gives a rate of 1.
            star.setOnClickListener(new StarClickListener(i + 1));
        }

        addView(view);
    }

    class StarClickListener implements OnClickListener {

        private int index;

        public StarClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            rate = index;
            int childrenCount = starsContainer.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                ImageView star = (ImageView) starsContainer.getChildAt(i);
                // For example, with 5 stars and index 2, stars 1 and 2 are full and 3 to 5 are
                // empty.
                star.setBackgroundResource(i + 1 > index ? R.drawable.rate_star_empty : R.drawable.rate_star_full);
            }
        }
    }

}
