/*
 * Lists three outcomes: FAILED_TO_SAVE, NO_MORE_SAVED_ITEMS and SUCCESS.
 */
package com.galtetra.enums;

public enum SaveProgressStatus {
    FAILED_TO_SAVE, NO_MORE_SAVED_ITEMS, SUCCESS
}
