/*
 * Names six toy values, starting with NONE.
 */
package com.galtetra.enums;

public enum Toy {
    NONE, RATTLE, LULLABY, TICKLE, TEDDY_BEAR, RABBIT
}
