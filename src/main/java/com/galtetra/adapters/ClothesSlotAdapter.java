/*
 * Shows a list of clothing items as tiles in a RecyclerView and keeps one of them marked as
 * selected. Each tile gets the selected or plain slot background, a logo or back image under the
 * front image, and a star that shows only when the handler's hasClothes returns false. A click
 * goes straight to the handler's onItemClick. The adapter changes its selection only through
 * setData or setSelectedItem, so moving the highlight needs a setSelectedItem call.
 */
package com.galtetra.adapters;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtetra.entities.Wear;
import com.galtetra.interfaces.WearSelectable;
import com.pelvelix.R;

import java.util.List;

public class ClothesSlotAdapter extends RecyclerView.Adapter<ClothesSlotAdapter.ViewHolder> {
	private List<Wear>                       data;
	private WearSelectable                   handler;
	private Wear selectedItem;

	public ClothesSlotAdapter(List<Wear> data, WearSelectable handler) {
		this.data = data;
		this.handler = handler;
		// The first item is selected by default, or nothing when the list is empty; a null list
		// fails here on size().
		this.selectedItem = data.size() > 0 ? data.get(0) : null;
	}

	public void setData(List<Wear> data) {
		this.data = data;
		this.selectedItem = data.size() > 0 ? data.get(0) : null;
		notifyDataSetChanged();
		// The handler is told about the new default selection after the rows are refreshed, and
		// gets null for an empty list.
		handler.onItemClick(data.size() > 0 ? data.get(0) : null);
	}

	public void setSelectedItem(Wear selectedItem) {
		this.selectedItem = selectedItem;
		// Rebinding every row clears the old highlight; a Wear that is not in the list leaves no
		// tile highlighted.
		notifyDataSetChanged();
	}

	public Wear getSelectedItem() {
		return selectedItem;
	}

	@SuppressLint("InflateParams")
	@Override
	public ClothesSlotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		// No parent is passed, so layout parameters on the XML root are not applied; the lint
		// suppression above covers this.
		View           itemLayoutView = layoutInflater.inflate(R.layout.clothes_logo, null);
		// create ViewHolder
		ClothesSlotAdapter.ViewHolder viewHolder = new ClothesSlotAdapter.ViewHolder(itemLayoutView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ClothesSlotAdapter.ViewHolder viewHolder, int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element
		Wear wear = data.get(position);
		if (selectedItem == null) {
			viewHolder.background.setImageResource(R.drawable.clothes_slot);
		} else {
			viewHolder.background.setImageResource(wear.equals(selectedItem) ? R.drawable.clothes_slot_selected : R.drawable.clothes_slot);
		}
		viewHolder.clothesStar.setVisibility(handler.hasClothes(wear) ? View.INVISIBLE : View.VISIBLE);
		// A logo id of 0 means no logo was set, so the back drawable is used; the skeleton suit,
		// for example, shows its clear back instead.
		viewHolder.clothesBack.setImageResource(wear.getLogoId() == 0 ? wear.back : wear.getLogoId());
		viewHolder.clothesFront.setImageResource(wear.front);
		// Holders are recycled, so each bind replaces the click listener so that it points at this
		// position's item.
		viewHolder.bind(data.get(position), handler);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}// inner class to hold a reference to each item of RecyclerView

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView background;
		public ImageView clothesBack;
		public ImageView clothesFront;
		public ImageView clothesStar;

		public ViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			background = ImageView.class.cast(itemLayoutView.findViewById(R.id.logo_bg));
			clothesStar = ImageView.class.cast(itemLayoutView.findViewById(R.id.clothes_star));
			clothesBack = ImageView.class.cast(itemLayoutView.findViewById(R.id.clothing_back));
			clothesFront = ImageView.class.cast(itemLayoutView.findViewById(R.id.clothing_front));
		}

		public void bind(final Wear item, final WearSelectable listener) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});
		}
	}
}
