/*
 * Shows food items as tiles in a RecyclerView, using a fixed array of FoodItem values given at
 * construction. Consumable items show a count badge whose number comes from the handler's
 * getProductCount. Other items hide the badge and show a star only when the handler's hasProduct
 * returns false. Every tile click is passed to the handler's onClick, and the adapter keeps no
 * selection of its own.
 */
package com.galtetra.adapters;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.enums.FoodItem;
import com.galtetra.interfaces.FoodSelectable;
import com.pelvelix.R;

import java.util.Arrays;
import java.util.List;

public class FoodSlotAdapter extends RecyclerView.Adapter<FoodSlotAdapter.ViewHolder> {
	private FoodSelectable handler;
	private List<FoodItem> data;

	public FoodSlotAdapter(FoodSelectable handler, FoodItem... data) {
		// Arrays.asList gives a fixed-size list backed by the varargs array, so the item set
		// cannot grow after construction.
		this.data = Arrays.asList(data);
		this.handler = handler;
	}

	@SuppressLint("InflateParams")
	@Override
	public FoodSlotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View itemLayoutView = layoutInflater.inflate(R.layout.food_template, null);
		// create ViewHolder
		FoodSlotAdapter.ViewHolder viewHolder = new FoodSlotAdapter.ViewHolder(itemLayoutView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element
		FoodItem food = data.get(position);
		// The count is read from the handler on every bind, so the badge shows a new number only
		// after the row is rebound.
		if (food.isConsumable()) {
			viewHolder.amountBg.setVisibility(View.VISIBLE);
			viewHolder.star.setVisibility(View.GONE);
			viewHolder.countView.setText(String.valueOf(handler.getProductCount(food)));
		} else {
			viewHolder.amountBg.setVisibility(View.GONE);
			// INVISIBLE keeps the star's space in the layout, while GONE removes the badge's space
			// entirely.
			viewHolder.star.setVisibility(handler.hasProduct(food) ? View.INVISIBLE : View.VISIBLE);
		}
		viewHolder.item.setImageResource(food.getDrawableId());
		viewHolder.bind(food, handler);
	}

	@Override
	public int getItemCount() {
		return data.size();
	} // inner class to hold a reference to each item of RecyclerView

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView item;
		public ImageView star;
		public TextView countView;
		public RelativeLayout amountBg;

		public ViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			star = ImageView.class.cast(itemLayoutView.findViewById(R.id.food_star));
			item = ImageView.class.cast(itemLayoutView.findViewById(R.id.food_item));
			countView = TextView.class.cast(itemLayoutView.findViewById(R.id.item_count));
			amountBg = RelativeLayout.class.cast(itemLayoutView.findViewById(R.id.amount_container));
		}

		public void bind(final FoodItem item, final FoodSelectable listener) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captured at bind time receives the FoodItem for the row's
					// current position.
					listener.onClick(item);
				}
			});
		}
	}
}
