/*
 * Callback for a dialog that reports only its positive choice.
 */
package com.galtetra.interfaces;

public interface ChoiceDialog {
    void onPositiveChoice();
}
