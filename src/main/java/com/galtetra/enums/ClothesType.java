package com.galtetra.enums;

import android.annotation.SuppressLint;

public enum ClothesType {
	
	UNDERWEAR,
	
	OUTERWEAR,
	
	OUTFIT,
	
	COSTUME;
	
	/**
	 * Matches only a lowercase name such as "outfit"; any other case, or null, returns null.
	 */
	@SuppressLint("DefaultLocale")
	public static ClothesType getType(String name) {
		for (ClothesType type : ClothesType.values()) {
			if (type.name().toLowerCase().equals(name)) {
				return type;
			}
		}
		return null;
	}

}
