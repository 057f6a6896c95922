/*
 * Two levels; BabySet assigns each of its sets to one of them.
 */
package com.galtetra.enums;

public enum Level {

	LEVEL_ONE,
	
	LEVEL_TWO;

}
