/*
 * Buckets a 0 to 100 temperature value into four ranges, each with a label string id.
 */
package com.galtetra.enums;

import com.pelvelix.R;

public enum Temperature {
    COLD(0, 24, R.string.temperature_cold),
    NORMAL(25, 49, R.string.temperature_normal),
    HOT(50, 74, R.string.temperature_hot),
    BURNING_HOT(75, 100, R.string.temperature_hot);

    Temperature(int bottomLimit, int topLimit, int labelId) {
        this.bottomLimit = bottomLimit;
        this.topLimit = topLimit;
        this.labelId = labelId;
    }

    private int bottomLimit;
    private int topLimit;
    private int labelId;

    /**
     * Bounds are inclusive and checked in declaration order: 49 gives NORMAL, 50 gives HOT, and
     * values below 0 or above 100 give null.
     */
    public static Temperature findByValue(int temperature) {
        for(Temperature t: Temperature.values()) {
            if(temperature <= t.topLimit && temperature >= t.bottomLimit) {
                return t;
            }
        }

        return null;
    }

    public int getLabelId() {
        return labelId;
    }
}
