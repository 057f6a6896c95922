/*
 * The save-item purchase stepper: the plus and minus buttons move through the item numbers of the
 * application's save-item list. The title shows the price of the chosen amount, and the action
 * button passes the current count to BuyMoreItemsActivity.buyMoreItems.
 */
package com.galtetra.controls;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.activities.BuyMoreItemsActivity;
import com.galtetra.service.entities.SaveItem;
import com.pelvelix.R;

import java.util.List;

public class BuyMoreItemsComponent extends CreditsComponent {

	private List<SaveItem> saveItems;

	/**
	 * The superclass constructor calls the title hooks before saveItems is assigned here, so
	 * getInitialTitle and getTitle must not touch saveItems.
	 */
	public BuyMoreItemsComponent(final Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		saveItems = CoreApplication.class.cast(activity.getApplication()).getGoods().getSaveItems();
	}

	public BuyMoreItemsComponent(final Activity activity) {
		this(activity, null);
	}
	
	/**
	 * Must be called after construction to link the action button to the purchase. Until then,
	 * tapping it does nothing.
	 */
	public void setClickListener(final BuyMoreItemsActivity activity) {
		Button buyMoreItems = (Button) view.findViewById(R.id.action);
		buyMoreItems.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.buyMoreItems(getValue());
				
			}
		});
	}
	
	protected int getTitle() {
		return R.string.add;
	}

	protected int getTitleValue() {
		return R.string.save_item;
	}
	
	protected String getInitialTitle() {
		return context.getString(R.string.buy_for, 10);
	}
	
	/**
	 * The price comes from the list by position value - 1. For example, a count of 3 shows the
	 * price of the third entry.
	 */
	protected void setText(TextView title, int value) {
		title.setText(context.getString(R.string.buy_for, saveItems.get(value - 1).getPrice()));
		view.findViewById(R.id.action).setContentDescription(title.getText() + " " + getResources().getString(R.string.credits));
	}

	/**
	 * Finds the entry whose item number equals value and returns the next entry's number. For item
	 * numbers 1, 2, 5, a value of 2 gives 5, while 5, or a value not in the list, comes back
	 * unchanged.
	 */
	protected int getNextValue(int value) {
		for (int i = 0; i < saveItems.size(); i++) {
			if (saveItems.get(i).getItemNumber() == value && i + 1 < saveItems.size()) {
				value = saveItems.get(i + 1).getItemNumber();
				break;
			}
		}
		return value;
	}
	
	/**
	 * Mirror of getNextValue. With item numbers 1, 2, 5, a value of 5 gives 2, and the first entry
	 * stays where it is.
	 */
	protected int getPreviousValue(int value) {
		for (int i = 0; i < saveItems.size(); i++) {
			if (saveItems.get(i).getItemNumber() == value && i > 0) {
				value = saveItems.get(i - 1).getItemNumber();
				break;
			}
		}
		return value;
	}
}
