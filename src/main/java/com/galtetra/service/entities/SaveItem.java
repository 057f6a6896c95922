/*
 * Gson-mapped save-item pack that pairs an item number with its price, ordered by item number.
 */
package com.galtetra.service.entities;

import com.google.gson.annotations.SerializedName;

public class SaveItem implements Comparable<SaveItem> {

    @SerializedName("item_number")
    private int itemNumber;
    private int price;

    public SaveItem() {}

    public SaveItem(int itemNumber, int price) {
        this.itemNumber = itemNumber;
        this.price = price;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public int compareTo(SaveItem saveItem) {
        // Ascending by item number. Example: items 3 and 5 give -2, so item 3 sorts first.
        return itemNumber - saveItem.getItemNumber();
    }
}
