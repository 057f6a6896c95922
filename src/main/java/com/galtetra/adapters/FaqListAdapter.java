/*
 * Fills a ListView of question titles by inflating a row layout and setting each row's title from
 * the backing string array through getItem.
 */
package com.galtetra.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvelix.R;

public class FaqListAdapter extends ArrayAdapter<String> {
	public FaqListAdapter(Context context, int textViewResourceId, String[] items) {
		super(context, textViewResourceId, items);
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so each call inflates a fresh row; the lint suppression above
		// covers this.
		View           rowView   = inflater.inflate(R.layout.faq_list_item, parent, false);
		TextView       titleText = TextView.class.cast(rowView.findViewById(R.id.faq_item_title));
		titleText.setText(getItem(position));
		return rowView;
	}
}
