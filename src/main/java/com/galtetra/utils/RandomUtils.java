package com.galtetra.utils;

import java.util.Random;
import java.util.UUID;

public class RandomUtils {
	private static final Random random = new Random();

	public static int randomInt() {
		return random.nextInt();
	}

	/**
	 * A value from 0 to n - 1.
	 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * A value between the two bounds, both included, in either order; e.g. (1, 4) or (4, 1) gives 1, 2, 3 or 4.
	 */
	public static int randomInt(int min, int max) {
		return Math.min(min, max) + random.nextInt(Math.abs(max - min) + 1);
	}

	/**
	 * A value from min up to, but not including, max.
	 */
	public static double randomDouble(double min, double max) {
		return min + random.nextDouble() * (max - min);
	}

	/**
	 * A value within percentRadius percent of value, e.g. (100, 10) gives 90 to 110.
	 */
	public static double randomDoubleAround(double value, double percentRadius) {
		double radius = value * percentRadius / 100;
		return randomDouble(value - radius, value + radius);
	}

	public static String randomString() {
		return UUID.randomUUID().toString();
	}
}
