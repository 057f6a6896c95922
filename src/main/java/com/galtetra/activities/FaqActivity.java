/*
 * Lists FAQ titles read from a string array; tapping a row opens FaqDescriptionActivity with that
 * title and the description at the same position in a second array.
 */
package com.galtetra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtetra.adapters.FaqListAdapter;
import com.pelvelix.R;

/**
 * Displays FAQ list activity
 * 
 */
public class FaqActivity extends AnalyticsActivity {

	/**
	 * Title key variable
	 */
	public static final String TITLE = "title";

	/**
	 * Description key variable
	 */
	public static final String DESCRIPTION = "description";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		setTitle(R.string.faq);
		final ListView faqList = (ListView) findViewById(R.id.faq_list);
		final String[] items = getResources().getStringArray(R.array.faq_list_items);
		// FaqListAdapter renders each title string with the faq_list_item layout.
		ArrayAdapter<String> adapter = new FaqListAdapter(this, R.layout.faq_list_item, items);
		faqList.setAdapter(adapter);
		faqList.setOnItemClickListener(new FaqItemClickListener());
	}

	class FaqItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final String[] items = getResources().getStringArray(R.array.faq_list_description);
			String title = (String) parent.getItemAtPosition(position);
			// The description array is indexed by the title's position, so both arrays must keep
			// the same order and length; a shorter description array throws
			// ArrayIndexOutOfBoundsException.
			String description = items[position];
			Intent intent = new Intent(FaqActivity.this, FaqDescriptionActivity.class);
			intent.putExtra(TITLE, title);
			intent.putExtra(DESCRIPTION, description);
			startActivity(intent);
		}
	}
}
