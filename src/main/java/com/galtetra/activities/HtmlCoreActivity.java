package com.galtetra.activities;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Activity that shows HTML text whose links open the game's own screens: href "faq" opens
 * FaqActivity and href "tips" opens TipsActivity; any other link keeps its web target.
 */
public class HtmlCoreActivity extends CoreActivity {

	/**
	 * Shows the HTML in the view with clickable links.
	 * 
	 * @param view
	 *            the text view.
	 * @param html
	 *            the HTML text.
	 */
	protected void setTextViewHTML(TextView view, String html) {
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			final Class<?> target = "faq".equals(span.getURL()) ? FaqActivity.class
					: "tips".equals(span.getURL()) ? TipsActivity.class : null;
			if (target != null) {
				// The in-app link replaces the URL span over the same text.
				text.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						startActivity(new Intent(HtmlCoreActivity.this, target));
					}
				}, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
				text.removeSpan(span);
			}
		}
		view.setText(text);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
