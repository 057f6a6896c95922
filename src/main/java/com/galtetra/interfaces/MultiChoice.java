/*
 * Callbacks for a three-button dialog: positive, negative and neutral choices.
 */
package com.galtetra.interfaces;

public interface MultiChoice {
    void onPositiveChoice();

    void onNegativeChoice();

    void onNeutralChoice();
}
