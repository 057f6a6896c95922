/*
 * Supplies the layout and preference keys for the "stay tuned" prompt. Its showDialog wires the
 * Facebook and Twitter buttons, records the show time and shows the dialog.
 */
package com.galtetra.controls;

import android.app.Dialog;
import android.widget.ImageView;

import com.galtetra.interfaces.FollowUs;
import com.pelvelix.R;

public class FollowUsDialog extends FollowCoreDialog {

    @Override
    protected String getDontShowProperty() {
        return "dontShowFollowUsDialog";
    }

    @Override
    protected String getDialogTimeProperty() {
        return "followUsDialogTime";
    }

    @Override
    protected int getViewId() {
        return R.layout.dialog_stay_tuned;
    }

    @Override
    protected void showDialog(Dialog dialog, FollowUs followUs) {
        ImageView facebookBtn = ImageView.class.cast(dialog.findViewById(R.id.facebook));
        ImageView twitterBtn = ImageView.class.cast(dialog.findViewById(R.id.twitter));

        facebookBtn.setOnClickListener(new FacebookClickListener(dialog, followUs));
        twitterBtn.setOnClickListener(new TwitterClickListener(dialog, followUs));

        // Recorded when the dialog is shown, so the one-day wait counts from its appearance and
        // not from a button press.
        setDialogTime();

        dialog.show();
    }

}
