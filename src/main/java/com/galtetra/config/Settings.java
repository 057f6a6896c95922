package com.galtetra.config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static store settings: the Google Play SKUs, the credits a credit pack grants, and the built-in
 * nanny and save-slot prices used when the server's catalogue can't be had.
 */
public class Settings {

	/**
	 * Credits granted by each credit pack.
	 */
	private static final Map<String, Integer> CREDIT_PACKS = new HashMap<String, Integer>();

	static {
		CREDIT_PACKS.put("buy5credits", 5);
		CREDIT_PACKS.put("buy10credits", 10);
		CREDIT_PACKS.put("buy15credits", 15);
		CREDIT_PACKS.put("buy50credits", 50);
		CREDIT_PACKS.put("buy100credits", 100);
	}

	/**
	 * Every SKU sold in the Google Play store.
	 */
	public static List<String> getProducts() {
		return Arrays.asList("remove_ads", "unlock_fastforward", "unlock_level_two",
				"unlock_level_two_discount", "buy5credits", "buy10credits", "buy15credits",
				"buy50credits", "buy100credits");
	}

	/**
	 * Nanny hours to credits, in ascending hours 1, 2, 3 as HireNannyComponent expects; one hour
	 * costs the 3 credits its first label shows.
	 */
	public static Map<Integer, Integer> getHireNanny() {
		Map<Integer, Integer> hireNanny = new TreeMap<Integer, Integer>();
		hireNanny.put(1, 3);
		hireNanny.put(2, 5);
		hireNanny.put(3, 7);
		return hireNanny;
	}

	/**
	 * Number of save slots to credits, in ascending order 1, 2, 3 as BuyMoreItemsComponent
	 * expects; one slot costs the 10 credits its first label shows.
	 */
	public static Map<Integer, Integer> getSaveItems() {
		Map<Integer, Integer> saveItems = new TreeMap<Integer, Integer>();
		saveItems.put(1, 10);
		saveItems.put(2, 18);
		saveItems.put(3, 25);
		return saveItems;
	}

	/**
	 * The credits a credit pack SKU grants; 0 for any other SKU.
	 */
	public static int getPrice(String sku) {
		Integer credits = CREDIT_PACKS.get(sku);
		return credits == null ? 0 : credits;
	}
}
