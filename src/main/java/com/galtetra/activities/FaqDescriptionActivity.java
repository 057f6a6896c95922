/*
 * Shows one FAQ entry using the title and description extras set by FaqActivity.
 */
package com.galtetra.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.pelvelix.R;

/**
 * Displays FAQ description list activity
 * 
 */
public class FaqDescriptionActivity extends AnalyticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_description);
		final String title = getIntent().getStringExtra(FaqActivity.TITLE);
		final String description = getIntent().getStringExtra(FaqActivity.DESCRIPTION);
		TextView titleTextView = (TextView) findViewById(R.id.faq_title);
		TextView descriptionTextView = (TextView) findViewById(R.id.faq_description);
		titleTextView.setText(title);
		// The description is parsed as HTML, and LinkMovementMethod makes the links in it
		// clickable.
		descriptionTextView.setText(Html.fromHtml(description));
		descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
