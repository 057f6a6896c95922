package com.galtetra.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityManager;

public class ContextUtils {

	/**
	 * The versionName of the app's package, or null if the package cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * True while an accessibility service is on; the drag challenges then run by themselves.
	 */
	public static boolean isAccessibilityEnabled(Context context) {
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return manager != null && manager.isEnabled();
	}
}
