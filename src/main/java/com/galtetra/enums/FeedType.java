package com.galtetra.enums;

/**
 * Each feed adds to two separate meters, scaled by its multipliers; juice affects only the second
 * one.
 */
public enum FeedType {
	
	BOTTLE_MILK(5.0/7.0, 0),	
	BOTTLE_WATER(0.5, 0),
	BOTTLE_JUICE(0, 0.5),
	PUREE(0.5, 0);
	
	private double xMultiplier;
	
	private double yMultiplier;
	
	private FeedType(double xMultiplier, double yMultiplier) {
		this.xMultiplier = xMultiplier;
		this.yMultiplier = yMultiplier;
	}
	
	public double getXmultiplier() {
		return xMultiplier;
	}
	
	public double getyMultiplier() {
		return yMultiplier;
	}
	
}
