/*
 * Describes shop shelf products with small and large image resources, a store product id, name and
 * description strings, and a message string id set only on age-restricted items. Product ids line
 * up with MenuItem product ids, for example 3201 for BEAR and TEDDY_BEAR, and 301 for JUICE and
 * APPLE_JUICE. isAvailable, isVisible and isIapProduct default to true, true and false, and
 * constants with bodies override them by age.
 */
package com.galtetra.enums;

import com.pelvelix.R;

public enum ShelfItem {
    DIAPER(R.drawable.product_diapers, R.drawable.product_diapers_large, 5001, R.string.diaper, R.string.diapers_desc, 0),
    OIL(R.drawable.product_oil, R.drawable.product_oil_large, 3301, R.string.oil, R.string.oils_desc, 0),
    BEAR(R.drawable.product_bear, R.drawable.product_bear_large, 3201, R.string.bear, R.string.bear_desc, 0),
    DUCK(R.drawable.product_duck, R.drawable.product_duck_large, 3203, R.string.duck, R.string.duck_desc, 0),
    RABBIT(R.drawable.product_rabbit, R.drawable.product_rabbit, 3202, R.string.rabbit, R.string.rabbit, 0),
    RATTLE_COLORFUL(R.drawable.rattle_colorful, R.drawable.rattle_colorful_large, 3003, R.string.rattle, R.string.rattle_desc, 0),
    RATTLE_HEART(R.drawable.product_rattle_with_hearts, R.drawable.product_rattle_with_hearts, 3001, R.string.rattle, R.string.rattle_desc, 0),
    MOBILE(R.drawable.product_mobile, R.drawable.product_mobile_large, 3111, R.string.mobile, R.string.mobile_desc, 0),
    /**
     * Available once age reaches Age.FIVE_MONTHS.getAge(); younger ages get false, the same rule
     * PUREE uses.
     */
    JUICE(R.drawable.product_apple_juice, R.drawable.product_apple_juice_large, 301, R.string.juice, R.string.juice_desc, R.string.juice_puree_not_available){@Override
    public boolean isAvailable(int age) {
        return age >= Age.FIVE_MONTHS.getAge();
    }},
    PUREE(R.drawable.product_carrot_puree, R.drawable.product_carrot_puree_large, 201, R.string.puree, R.string.puree_desc, R.string.juice_puree_not_available){@Override
    public boolean isAvailable(int age) {
        return age >= Age.FIVE_MONTHS.getAge();
    }},
    /**
     * Uses -1 as product id, which matches no MenuItem, and is marked as an in-app purchase; it is
     * visible only while age is below the five-month threshold and available only at or above it.
     */
    LEVEL_TWO(R.drawable.product_4m, R.drawable.product_4m_large, -1, R.string.level_two, R.string.empty, R.string.level_two_not_available){@Override
    public boolean isAvailable(int age) {
        return age >= Age.FIVE_MONTHS.getAge();
    }
        @Override
        public boolean isIapProduct() {
            return true;
        }

        @Override
        public boolean isVisible(int age) {
            return age < Age.FIVE_MONTHS.getAge();
        }};

    private int image;
    private int imageScaled;
    private int productId;
    private int name;
    private int description;
    private int message;

    ShelfItem(int image, int imageScaled, int productId, int name, int description, int message) {
        this.image = image;
        this.imageScaled = imageScaled;
        this.productId = productId;
        this.name = name;
        this.description = description;
        this.message = message;
    }

    public int getImage() {
        return image;
    }

    public int getImageScaled() {
        return imageScaled;
    }

    public int getProductId() {
        return productId;
    }

    public int getName() {
        return name;
    }

    public int getDescription() {
        return description;
    }

    public int getMessage() {
        return message;
    }

    /**
     * Age-independent default, overridden by JUICE, PUREE and LEVEL_TWO.
     */
    public boolean isAvailable(int age) {
        return true;
    }

    public boolean isIapProduct() {
        return false;
    }

    public boolean isVisible(int age) {
        return true;
    }
}
