/*
 * Lists the kinds of notifications the app distinguishes.
 */
package com.galtetra.enums;

public enum NotificationType {
    BABY_MOOD_CHANGED,
    SLEEP_REMINDER,
    SILENT_MODE_REMINDER,
    SILENT_MODE_STILL_ON_REMINDER,
    SAVE_BABY,
    BABY_GROWING,

    HUNGRY,
    DIRTY
}
