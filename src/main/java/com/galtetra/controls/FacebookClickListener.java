/*
 * Closes the dialog through the CloseDialogListener click handling, then asks the FollowUs host to
 * follow on Facebook.
 */
package com.galtetra.controls;

import android.app.Dialog;
import android.view.View;

import com.galtetra.interfaces.FollowUs;
import com.galtetra.listeners.CloseDialogListener;

class FacebookClickListener extends CloseDialogListener {

    private FollowUs followUs;

    public FacebookClickListener(Dialog dialog, FollowUs followUs) {
        super(dialog);
        this.followUs = followUs;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        followUs.followUsFacebook();
    }
}
