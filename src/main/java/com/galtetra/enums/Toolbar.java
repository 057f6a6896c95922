/*
 * Names three toolbars: GAME, LOCATION and IN_ARMS.
 */
package com.galtetra.enums;

public enum Toolbar {
    GAME, LOCATION, IN_ARMS
}
