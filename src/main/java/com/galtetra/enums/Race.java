/*
 * Maps each race to its title string and back and front body drawable resources.
 */
package com.galtetra.enums;

import com.pelvelix.R;

public enum Race {
    EUROPEAN(R.string.european, R.drawable.body_european_back, R.drawable.body_european_front),
    AFRICAN(R.string.african, R.drawable.body_african_back, R.drawable.body_african_front),
    ASIAN(R.string.asian, R.drawable.body_asian_back, R.drawable.body_asian_front);

    Race(int titleId, int bodyBack, int bodyFront) {
        this.titleId = titleId;
        this.bodyBack = bodyBack;
        this.bodyFront = bodyFront;
    }

    /**
     * All three fields are resource ids set once by the constructor and read through getters.
     */
    private int titleId;
    private int bodyBack;
    private int bodyFront;

    public int getTitleId() {
        return titleId;
    }

    public int getBodyBack() {
        return bodyBack;
    }

    public int getBodyFront() {
        return bodyFront;
    }
}
