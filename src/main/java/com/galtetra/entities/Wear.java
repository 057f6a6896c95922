/*
 * Describes one wearable item: back, front and hat ints, a clothing type, product id, gender, paid
 * flag and title id. Value equality over those fields lets items be compared and kept in
 * hash-based collections. An optional logo id is set by chaining and takes no part in equality.
 */
package com.galtetra.entities;

import com.galtetra.enums.ClothesType;
import com.galtetra.enums.Gender;

import java.io.Serializable;

public class Wear implements Serializable {

	/**
	 * A fixed value, so Java serialization keeps treating the class as compatible across changes
	 * that keep this number.
	 */
	private static final long serialVersionUID = 1675930425578857499L;
	
	public int back;
	
	public int front;
	
	public int hat;
	
	public ClothesType type;
	
	public int productId;
	
	public Gender gender;
	
	public boolean paid;	
	
	public int titleId;	
	
	private int logoId;
	
	/**
	 * Leaves hat and logoId at 0.
	 */
	public Wear(int back, int front, ClothesType type, int productId, Gender gender, boolean paid, int titleId) {
		this.back = back;
		this.front = front;
		this.type = type;
		this.productId = productId;
		this.gender = gender; 
		this.paid = paid;			
		this.titleId = titleId;
	}
	
	public Wear(int back, int front, ClothesType type, int productId, Gender gender, boolean paid, int titleId, int hat) {
		this(back, front, type, productId, gender, paid, titleId);	
		this.hat = hat;
	}
	
	/**
	 * Returns this so it can follow the constructor in one expression, e.g. new
	 * Wear(...).setLogoId(id).
	 */
	public Wear setLogoId(int logoId) {
		this.logoId = logoId;
		return this;
	}	
	
	public int getLogoId() {
		return logoId;
	}
	
	@Override
	public int hashCode() {
		// Uses only fields that equals also compares, so equal items always hash equally; gender
		// must be non-null here.
		return back + front + hat + productId + gender.hashCode() + titleId + hat;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Wear)) return false;
		Wear otherWear = Wear.class.cast(other);
		return otherWear.back == back && otherWear.front == front
				&& otherWear.type == type && otherWear.productId == productId && otherWear.gender == gender
				&& otherWear.paid == paid && otherWear.titleId == titleId && otherWear.hat == hat;
	}

}
