package com.galtetra.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A product the user owns in a countable quantity, listed under "ConsumableProducts".
 */
public class ConsumableProduct {

	@SerializedName("ProductID")
	private int productId;

	@SerializedName("Quantity")
	private int quantity;

	public ConsumableProduct(int productId, int quantity) {
		this.productId = productId;
		this.quantity = quantity;
	}

	public int getProductId() {
		return productId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
