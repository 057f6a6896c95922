/*
 * Selection callback for food items, with ownership and count queries per item.
 */
package com.galtetra.interfaces;

import com.galtetra.enums.FoodItem;

public interface FoodSelectable {

    void onClick(FoodItem foodItem);

    boolean hasProduct(FoodItem foodItem);

    int getProductCount(FoodItem foodItem);
}
