/*
 * Click listener that runs CloseDialogListener's onClick for its dialog first, then calls
 * followUsYoutube on the callback.
 */
package com.galtetra.controls;

import android.app.Dialog;
import android.view.View;

import com.galtetra.interfaces.FollowUs;
import com.galtetra.listeners.CloseDialogListener;

class YoutubeClickListener extends CloseDialogListener {
    private FollowUs followUs;

    public YoutubeClickListener(Dialog dialog, FollowUs followUs) {
        super(dialog);
        this.followUs = followUs;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        followUs.followUsYoutube();
    }
}
