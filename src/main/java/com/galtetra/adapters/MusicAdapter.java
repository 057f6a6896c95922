/*
 * Fills a ListView with song titles, inflating one row layout per call and reading each title from
 * the Song array given at construction.
 */
package com.galtetra.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtetra.entities.Song;
import com.pelvelix.R;

public class MusicAdapter extends ArrayAdapter<Song> {
	/**
	 * getView reads titles from this array rather than through getItem, so rows always follow the
	 * array given to the constructor.
	 */
	private Song[] items;
	public MusicAdapter(Context context, int textViewResourceId, Song[] items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View           rowView   = inflater.inflate(R.layout.song_item, parent, false);
		TextView       titleText = TextView.class.cast(rowView.findViewById(R.id.song_title));
		// A position beyond the array length throws here.
		titleText.setText(items[position].getTitle());
		return rowView;
	}
}
