/*
 * Shop-shelf contract: click handling plus product count, price, ownership and consumability
 * lookups by id, and the age value.
 */
package com.galtetra.listeners;

import com.galtetra.enums.ShelfItem;

public interface Buyable {

    void onClick(ShelfItem shelfItem);

    int getProductCount(int resourceId);

    int getProductPrice(int resourceId);

    int getAge();

    boolean isItemPurchased(int productId);

    boolean isItemConsumable(int productId);
}
