/*
 * Two diaper grades: ordinary and premium.
 */
package com.galtetra.enums;

public enum DiaperType {
	ORDINARY,
	PREMIUM
}
