/*
 * Callbacks for a two-button dialog: positive and negative choices.
 */
package com.galtetra.interfaces;

public interface MultipleChoiceDialog {
    void onPositiveChoice();

    void onNegativeChoice();
}
