/*
 * Selection callback for clothing items, with a check whether each is owned.
 */
package com.galtetra.interfaces;

import com.galtetra.entities.Wear;

public interface WearSelectable {

    void onItemClick(Wear wear);

    boolean hasClothes(Wear wear);
}
