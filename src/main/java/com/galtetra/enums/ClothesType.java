/*
 * Four clothing categories, with lookup from lowercase name text.
 */
package com.galtetra.enums;

import java.util.Locale;

public enum ClothesType {
	
	UNDERWEAR,
	
	OUTERWEAR,
	
	OUTFIT,
	
	COSTUME;
	
	/**
	 * Matches only exact lowercase names: "outfit" gives OUTFIT, while "Outfit" or null give null.
	 */
	public static ClothesType getType(String name) {
		for (ClothesType type : ClothesType.values()) {
			if (type.name().toLowerCase(Locale.ENGLISH).equals(name)) {
				return type;
			}
		}
		return null;
	}

}
