/*
 * Two feeding states: no food, or a bottle.
 */
package com.galtetra.enums;

public enum Food {

	NONE,
	
	BOTTLE;

}
