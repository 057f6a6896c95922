/*
 * Orders five moods from VERY_SAD to VERY_HAPPY with a numeric index and a name string id.
 */
package com.galtetra.enums;

import com.pelvelix.R;

public enum Mood {
    VERY_SAD(0, R.string.very_sad),
    SAD(1, R.string.sad),
    NORMAL(2, R.string.normal),
    HAPPY(3, R.string.happy),
    VERY_HAPPY(4, R.string.very_happy);

    /**
     * Each index equals the constant's ordinal, 0 through 4.
     */
    Mood(int index, int nameId) {
        this.index = index;
        this.nameId = nameId;
    }

    private int index;
    private int nameId;

    public int getIndex() {
        return index;
    }

    public int getNameId() {
        return nameId;
    }
}
