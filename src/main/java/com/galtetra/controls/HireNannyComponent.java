/*
 * Steps through the hire-nanny options taken from the application's goods list, with the option's
 * time as the component's value. getNextValue and getPreviousValue move to the neighbouring entry
 * in list order and stay put at either end. setText stores the chosen value and shows that
 * option's price.
 */
package com.galtetra.controls;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.listeners.MenuItemClickListener;
import com.galtetra.service.entities.HireNanny;
import com.pelvelix.R;

import java.util.List;

public class HireNannyComponent extends CreditsComponent {

    private List<HireNanny> hireNanny;
    private int value;

    public HireNannyComponent(Activity context, AttributeSet attrs) {
        super(context, attrs);
        CoreApplication application = CoreApplication.class.cast(context.getApplication());
        hireNanny = application.getGoods().getHireNanny();
        // The goods list must hold at least one option; the starting value is the first option's
        // time.
        value = hireNanny.get(0).getTime();
    }

    public HireNannyComponent(Activity context) {
        this(context, null);
    }


    public void setClickListener(MenuItemClickListener clickListener) {
        View action = view.findViewById(R.id.action);
        action.setOnClickListener(clickListener);
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    protected int getTitle() {
        return R.string.hire_nanny_for;
    }

    @Override
    protected int getTitleValue() {
        return R.string.hours;
    }

    @Override
    protected String getInitialTitle() {
        // The initial title always formats the fixed number 3, whatever the list holds.
        return context.getString(R.string.hire_for, 3);
    }

    @Override
    protected void setText(TextView text, int currentValue) {
        value = currentValue;
        // Looks the price up at index currentValue - 1, so a value of 2 reads the second entry's
        // price; this relies on times matching list positions.
        text.setText(context.getString(R.string.hire_for, hireNanny.get(currentValue - 1).getPrice()));
    }

    @Override
    protected int getNextValue(int currentValue) {
        // With times 1, 2, 3: current 2 returns 3, current 3 stays 3, and a value not in the list
        // comes back unchanged.
        for (int i = 0; i < hireNanny.size(); i++) {
            if (hireNanny.get(i).getTime() == currentValue) {
                if (i + 1  < hireNanny.size()) {
                    currentValue = hireNanny.get(i + 1).getTime();
                }
                break;
            }
        }
        return currentValue;
    }

    @Override
    protected int getPreviousValue(int currentValue) {
        for (int i = 0; i < hireNanny.size(); i++) {
            // The i > 0 check keeps the first entry at its own time, and an unknown value comes
            // back unchanged.
            if (hireNanny.get(i).getTime() == currentValue && i > 0) {
                currentValue = hireNanny.get(i - 1).getTime();
                break;
            }
        }
        return currentValue;
    }
}
