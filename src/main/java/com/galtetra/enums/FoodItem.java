/*
 * Four food items, each with an image, a paid flag, a product id, a consumable flag and a title
 * string.
 */
package com.galtetra.enums;

import com.pelvelix.R;

public enum FoodItem {
	/**
	 * MILK is free and uses 0 for product and title, and 0 is never a valid Android resource id.
	 * WATER is paid but not consumable, while the purée and the juice are both paid and
	 * consumable.
	 */
	MILK(R.drawable.bottle_milk, false, 0, false, 0),
	WATER(R.drawable.bottle_water, true, 4001, false, R.string.bottle_water),
	CARROT_PUREE(R.drawable.product_carrot_puree, true, 201, true, R.string.puree),
	APPLE_JUICE(R.drawable.product_apple_juice, true, 301, true, R.string.juice);
	
	private int drawableId;
	
	private int productId;
	
	private boolean paid;	
	
	private boolean consumable;
	
	private int titleId;
	
	/**
	 * Arguments come as drawable, paid, productId, consumable, titleId. The fields are assigned by
	 * name, so the order of the assignments does not matter.
	 */
	private FoodItem(int drawableId, boolean paid, int productId, boolean consumable, int titleId) {
		this.drawableId = drawableId;
		this.productId = productId;
		this.consumable = consumable;
		this.paid = paid;
		this.titleId = titleId;
	}
	
	public int getDrawableId() {
		return drawableId;
	}
	
	public int getProductId() {
		return productId;
	}
	
	public boolean isPaid() {
		return paid;
	}
	
	public boolean isConsumable() {
		return consumable;
	}
	
	public int getTitleId() {
		return titleId;
	}	

}
