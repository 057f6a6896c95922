/*
 * Callback for a dialog with a single choice.
 */
package com.galtetra.interfaces;

public interface SingleChoiceDialog {
    void onChoice();
}
