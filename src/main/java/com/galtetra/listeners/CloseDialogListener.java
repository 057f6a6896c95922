/*
 * Click listener that dismisses the dialog given at construction, whichever view it is attached
 * to.
 */
package com.galtetra.listeners;

import android.app.Dialog;
import android.view.View;

public class CloseDialogListener implements View.OnClickListener {

    private Dialog dialog;

    public CloseDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
