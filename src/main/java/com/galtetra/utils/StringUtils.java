package com.galtetra.utils;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * The bare entry name of a resource, for Resources.getIdentifier: "res/layout/bar.xml",
	 * "@layout/bar" and "bar" all give "bar".
	 */
	public static String getResourceName(String value) {
		if (value == null) {
			return null;
		}
		String name = value.substring(value.lastIndexOf('/') + 1);
		int dot = name.indexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
