package com.galtetra.enums;

/**
 * For each feed, the point of its bottle or spoon that feeds the baby, as fractions of the image's
 * width (x) and height (y).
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
