/*
 * Three states of dress: naked, in a diaper, or wearing clothes.
 */
package com.galtetra.enums;

public enum Clothing {
	
	NAKED,
	
	DIAPER,
	
	WEAR;

}
