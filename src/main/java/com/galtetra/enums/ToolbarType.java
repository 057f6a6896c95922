/*
 * Assigns each toolbar type a numeric id and a string tag.
 */
package com.galtetra.enums;

public enum ToolbarType {
    GAME(1, "toolbar_game"), LOCATION(2, "toolbar_location"), IN_ARMS(3, "toolbar_in_arms");

    ToolbarType(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    private int id;
    private String tag;

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Linear search by id; any id other than 1, 2 or 3 returns null.
     */
    public static ToolbarType getType(int id) {
        for (ToolbarType type : ToolbarType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }

        return null;
    }
}
