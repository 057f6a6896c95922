/*
 * Builds text and image views in code for LinearLayout parents, with tags set so that ControlUtils
 * can find them later.
 */
package com.galtetra.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewFactory {
	
	/**
	 * Text is centered and fills its parent; textSize goes to setTextSize in scaled pixels, and
	 * colorId is a color resource.
	 */
	public static TextView createTextView(Context context, String tag, String text, int colorId, int textSize) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTag(tag);
		textView.setText(text);
		textView.setTextSize(textSize);
		textView.setTextColor(context.getResources().getColor(colorId));
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		return textView;
	}
	
	/**
	 * Resolves messageId to a string and delegates to the String variant.
	 */
	public static TextView createTextView(Context context, String tag, int messageId, int colorId, int textSize) {
		return createTextView(context, tag, context.getString(messageId), colorId, textSize);
	}
	
	/**
	 * Sets the drawable as the background and uses wrap-content LinearLayout params, so the size
	 * comes from the content.
	 */
	public static ImageView createImageView(Context context, String tag, int drawableId){
		ImageView image = new ImageView(context);
		image.setTag(tag);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(layoutParams);
		image.setBackgroundResource(drawableId);
		image.setAdjustViewBounds(true);
		
		return image;
	}
	
	/**
	 * Untagged variant that sets the drawable as the image content and leaves the layout params to
	 * the parent.
	 */
	public static ImageView createImageView(Context context, int drawableId){
		ImageView image = new ImageView(context);
		image.setAdjustViewBounds(true);
		image.setImageResource(drawableId);
		
		return image;
	}
}
