/*
 * Names two task kinds: NANNY and CLOTHES.
 */
package com.galtetra.enums;

public enum TaskType {
    NANNY, CLOTHES
}
