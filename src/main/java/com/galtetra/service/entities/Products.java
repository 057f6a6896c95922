package com.galtetra.service.entities;

/**
 * Product id mapped to its price in credits.
 */
public class Products {

    private int id;
    private int price;

    public Products(int id, int price) {
        this.id = id;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }
}
