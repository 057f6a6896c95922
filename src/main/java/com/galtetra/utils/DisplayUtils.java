/*
 * Converts density-independent pixels to pixels for the device screen.
 */
package com.galtetra.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtils {

	public static int dpToPx(float dp, Resources resources){
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi/160 and then truncates; 10 dp at 240 dpi gives 15 px.
		float px = dp * (metrics.densityDpi / 160f);
		
		return (int)px;
	}
}
