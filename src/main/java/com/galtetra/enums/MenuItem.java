/*
 * Defines every in-game menu action with its toolbar category, title string, optional parent item,
 * cooldown, paid flag with store product id, and sound resource. Items with a category are
 * top-level toolbar entries, while items with a null category and a parent are sub-items of that
 * parent. getItemsByCategory and getSubItems filter the constants against a Baby's current state
 * through the overridable condition methods, where a null Boolean means no constraint. Constants
 * with class bodies narrow those conditions, and getCooldown ties cooldowns to the player's
 * purchased product ids.
 */
package com.galtetra.enums;

import com.galtetra.entities.Baby;
import com.galtetra.utils.ToolbarButton;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum MenuItem {
    KISS_BABY(ToolbarButton.ACTION, R.string.kiss_baby, null, false, 4, false, 0, R.raw.kiss),
    TICKLE(ToolbarButton.ACTION, R.string.tickle, null, false, 8, true, 1003, R.raw.tickle_laugh),
    SAY_MAMA(ToolbarButton.ACTION, R.string.say_mama, null, false, 7, true, 1004, R.raw.mom),
    SAY_HI(ToolbarButton.ACTION, R.string.say_hi, null, false, 0, true, 1007, 0),
    SAY_BOO(ToolbarButton.ACTION, R.string.say_boo, null, false, 0, false, 0, 0),
    DUNDLE(ToolbarButton.ACTION, R.string.dundle, null, false, 0, false, 0, 0),
    HIRE_NANNY(ToolbarButton.ACTION, R.string.hire_nanny, null, false, 0, false, 0, 0),

    /**
     * Offered only while the baby's location is ROOM; GET_OUT_OF_CRADLE below is offered only at
     * CRADLE.
     */
    PUT_INTO_CRADLE(ToolbarButton.ACTION, R.string.put_into_cradle, null, false, 4, false, 0, R.raw.rustle_cloth) {
        @Override
        public Location[] locations() {
            return new Location[]{Location.ROOM};
        }
    },
    GET_OUT_OF_CRADLE(ToolbarButton.ACTION, R.string.get_out_of_cradle, null, false, 4, false, 0, R.raw.rustle_cloth) {
        @Override
        public Location[] locations() {
            return new Location[]{Location.CRADLE};
        }

        @Override
        public Boolean inArms() {
            return false;
        }
    },
    /**
     * TAKE_BABY_IN_ARMS requires the baby not in arms and PUT_BABY_BACK requires it in arms, so at
     * most one of the pair is offered for a given baby.
     */
    TAKE_BABY_IN_ARMS(ToolbarButton.ACTION, R.string.take_baby_in_arms, null, false, 4, false, 0, R.raw.rustle_cloth) {
        @Override
        public Boolean inArms() {
            return false;
        }
    },
    PUT_BABY_BACK(ToolbarButton.ACTION, R.string.put_baby_back, null, false, 4, false, 0, R.raw.rustle_cloth) {
        @Override
        public Boolean inArms() {
            return true;
        }
    },
    /**
     * Restricted to the four outdoor locations listed, so it is not offered in ROOM or CRADLE.
     */
    COME_BACK_HOME(ToolbarButton.ACTION, R.string.come_back_home, null, false, 2, false, 0, R.raw.door) {
        @Override
        public Location[] locations() {
            return new Location[]{Location.PARK, Location.PLAYGROUND, Location.LAKE, Location.GARDEN};
        }
    },
    TAKE_FOR_A_WALK(ToolbarButton.ACTION, R.string.take_for_a_walk, null, true, 0, false, 0, 0),

    /**
     * Sub-items of TAKE_FOR_A_WALK; with no category, getItemsByCategory returns them only when
     * asked for a null category.
     */
    PLAYGROUND(null, R.string.playground, TAKE_FOR_A_WALK, false, 2, false, 0, R.raw.road),
    LAKE(null, R.string.lake, TAKE_FOR_A_WALK, false, 2, true, 2002, R.raw.road),
    GARDEN(null, R.string.garden, TAKE_FOR_A_WALK, false, 2, true, 2003, R.raw.road),
    HIRE_NANNY_ACTION(null, 0, null, false, 0, false, 0, 0),

    /**
     * Offered only while baby.isAsleep() matches true.
     */
    WAKE_UP(ToolbarButton.CARE, R.string.wake_up, null, false, 2, false, 0, 0) {
        @Override
        public Boolean isSleeping() {
            return true;
        }
    },
    FEED_BABY(ToolbarButton.CARE, R.string.feed_baby, null, false, 0, false, 0, 0),
    WATER(null, R.string.bottle_water, FEED_BABY, false, 0, false, 0, 0),
    APPLE_JUICE(null, R.string.juice, FEED_BABY, false, 0, true, 301, 0),
    BURP(ToolbarButton.CARE, R.string.burp, null, false, 0, false, 0, 0),
    MEASURE_TEMPERATURE(ToolbarButton.CARE, R.string.measure_temperature, null, false, 0, false, 0, 0),
    /**
     * Ignores productIds and the stored 11, returning 0 for every caller.
     */
    BATHE_BABY(ToolbarButton.CARE, R.string.bathe_baby, null, false, 11, false, 0, 0) {
        @Override
        public int getCooldown(List<Integer> productIds) {
            return 0;
        }
    },
    GIVE_MEDICINE(ToolbarButton.CARE, R.string.give_medicine, null, false, 7, false, 0, R.raw.rustle_paper),
    CALL_DOCTOR(ToolbarButton.CARE, R.string.call_doctor, null, false, 7, true, 1006, R.raw.rustle_cloth),

    TAKE_OFF_CLOTHES(ToolbarButton.CLOTHING, R.string.take_off_clothes, null, false, 4, false, 0, R.raw.rustle_cloth),
    CHANGE_DIAPER(ToolbarButton.CLOTHING, R.string.change_diaper, null, false, 0, false, 0, 0),
    WARDROBE(ToolbarButton.CLOTHING, R.string.wardrobe, null, false, 0, false, 0, 0),

    GIVE_TOY(ToolbarButton.TOY, R.string.give_toy, null, true, 0, false, 0, 0),
    TEDDY_BEAR(null, R.string.teddy_bear, GIVE_TOY, false, 0, true, 3201, 0),
    RABBIT(null, R.string.rabbit, GIVE_TOY, false, 0, true, 3202, 0),

    SHAKE_RATTLE(ToolbarButton.TOY, R.string.shake_rattle, null, true, 0, false, 0, 0),
    BABY_MOBILE(ToolbarButton.TOY, R.string.use_baby_mobile, null, false, 0, true, 3111, 0),
    RATTLE_COMMON(null, R.string.rattle_common, SHAKE_RATTLE, false, 0, false, 0, 0),
    RATTLE_HEARTS(null, R.string.rattle_hearts, SHAKE_RATTLE, false, 0, true, 3001, 0),
    RATTLE_COLORFUL(null, R.string.rattle_coloful, SHAKE_RATTLE, false, 0, true, 3003, 0),

    SING_LULLABY(ToolbarButton.TOY, R.string.sing_lullably, null, true, 0, false, 0, 0),
    /**
     * GIVE_PACIFIER needs no pacifier in place and TAKE_AWAY_PACIFIER needs one.
     */
    GIVE_PACIFIER(ToolbarButton.TOY, R.string.give_pacifier, null, false, 2, false, 0, R.raw.rustle_paper) {
        @Override
        public Boolean hasPacifier() {
            return false;
        }
    },
    TAKE_AWAY_PACIFIER(ToolbarButton.TOY, R.string.take_away_pacifier, null, false, 2, false, 0, R.raw.rustle_paper) {
        @Override
        public Boolean hasPacifier() {
            return true;
        }
    },
    LULL(ToolbarButton.TOY, R.string.lull, null, false, 0, false, 0, R.raw.rustle_cloth),
    LULLABY_COMMON(null, R.string.common, SING_LULLABY, false, 13, false, 0, R.raw.lullaby),
    LULLABY_VALENTINES(null, R.string.valentines_lullaby, SING_LULLABY, false, 54, true, 3101, R.raw.lullaby_valentines),
    LULLABY_CRISTMAS(null, R.string.cristmas_lullaby, SING_LULLABY, false, 45, true, 3102, R.raw.lullaby_cristmas),
    SELECT_LULLABY(null, R.string.select_lullaby, SING_LULLABY, false, 0, false, 0, 0);

    /**
     * parent is null for top-level items, productId is 0 for unpaid items and soundId is 0 where
     * no sound is attached.
     */
    MenuItem(ToolbarButton category, int titleId, MenuItem parent, boolean hasChildren, int cooldown, boolean paid, int productId, int soundId) {
        this.soundId = soundId;
        this.titleId = titleId;
        this.category = category;
        this.parent = parent;
        this.hasChildren = hasChildren;
        this.cooldown = cooldown;
        this.paid = paid;
        this.productId = productId;
    }

    /**
     * The default allows every Location; constants override it to narrow where they are offered.
     */
    public Location[] locations() {
        return Location.values();
    }

    /**
     * No constant overrides this, so the clothing check passes for NAKED, DIAPER and WEAR.
     */
    public Clothing[] clothing() {
        return new Clothing[]{Clothing.NAKED, Clothing.DIAPER, Clothing.WEAR};
    }

    /**
     * Null means any gender; no constant overrides it, so both filters' gender checks pass.
     */
    public Gender gender() {
        return null;
    }

    /**
     * This and the next two conditions are tri-state: null skips the check, while true or false
     * must equal the baby's state.
     */
    public Boolean inArms() {
        return null;
    }

    public Boolean hasPacifier() {
        return null;
    }

    public Boolean isSleeping() {
        return null;
    }

    private int titleId;
    private ToolbarButton category;
    private MenuItem parent;
    private boolean hasChildren;
    private int soundId;
    private int cooldown;
    private boolean paid;
    private int productId;

    public int getTitleId() {
        return titleId;
    }

    public ToolbarButton getCategory() {
        return category;
    }

    public MenuItem getParent() {
        return parent;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public int getSoundId() {
        return soundId;
    }

    /**
     * A paid item whose product id is absent from productIds gets 0, otherwise the stored
     * cooldown. Example: LAKE (paid, 2002, cooldown 2) gives 2 for [2002] and 0 for []; KISS_BABY
     * is unpaid, so it gives 4 without reading the list.
     */
    public int getCooldown(List<Integer> productIds) {
        return (isPaid() && productIds.indexOf(getProductId()) < 0) ? 0 : cooldown;
    }

    /**
     * Raw stored cooldown, bypassing the purchase check and the BATHE_BABY override.
     */
    protected int getCooldown() {
        return cooldown;
    }

    public boolean isPaid() {
        return paid;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * Returns the first constant in declaration order with that product id, or null if none; many
     * items share 0, so getMenuItem(0) returns KISS_BABY.
     */
    public static MenuItem getMenuItem(int productId) {
        for (MenuItem m : MenuItem.values()) {
            if (m.getProductId() == productId) {
                return m;
            }
        }
        return null;
    }

    /**
     * Keeps, in declaration order, constants whose category equals the given one and whose
     * location, clothing, gender, arms, pacifier and sleep conditions all accept the baby's state.
     */
    public static List<MenuItem> getItemsByCategory(ToolbarButton category, Baby baby) {
        List<MenuItem> items = new ArrayList<>();
        for (MenuItem m : MenuItem.values()) {
            if (m.getCategory() == category && Arrays.asList(m.locations()).indexOf(baby.getLocation()) != -1
                    && Arrays.asList(m.clothing()).indexOf(baby.getClothing()) != -1
                    && (m.gender() == null || m.gender() == baby.getGender())
                    && (m.inArms() == null || m.inArms() == baby.inArms())
                    && (m.hasPacifier() == null || m.hasPacifier() == baby.hasPacifier())
                    && (m.isSleeping() == null || m.isSleeping() == baby.isAsleep())) {
                items.add(m);
            }
        }
        return items;
    }

    /**
     * Returns the parent's children in declaration order that match the baby's gender and
     * location; arms, pacifier, sleep and clothing are not checked. Example: TAKE_FOR_A_WALK
     * yields PLAYGROUND, LAKE and GARDEN at any location.
     */
    public static List<MenuItem> getSubItems(MenuItem parent, Baby baby) {
        List<MenuItem> items = new ArrayList<>();
        for (MenuItem m : MenuItem.values()) {
            if (m.getParent() == parent && (m.gender() == null || (m.gender() != null && m.gender() == baby.getGender()))
                    && (m.locations() == null || (m.locations() != null && Arrays.asList(m.locations()).indexOf(baby.getLocation()) != -1))) {
                items.add(m);
            }
        }
        return items;
    }
}
