/*
 * Base for the "follow us" prompts, with state kept in Preferences under two keys each subclass
 * supplies. isDisplayable decides from a permanent opt-out flag and the last time the dialog was
 * shown. showDialog builds a titleless, transparent dialog from the subclass layout and wires
 * close and later to dismiss. It wires dismiss to set the opt-out flag, then passes control to the
 * subclass showDialog, which adds its own buttons and shows the dialog. Subclasses call
 * setDialogTime to record when it appeared.
 */
package com.galtetra.controls;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galtetra.CoreApplication;
import com.galtetra.Preferences;
import com.galtetra.constants.Constants;
import com.galtetra.interfaces.FollowUs;
import com.galtetra.listeners.CloseDialogListener;
import com.pelvelix.R;

import java.util.Calendar;

public abstract class FollowCoreDialog {



    public boolean isDisplayable() {
        Preferences preferences = CoreApplication.getPreferences();

        boolean displayable = true;
        boolean dontShow = preferences.getBoolean(getDontShowProperty());
        if (dontShow) {
            displayable = false;
        } else if (preferences.hasProperty(getDialogTimeProperty())) {
            long dialogTime = preferences.getLong(getDialogTimeProperty());
            Calendar current = Calendar.getInstance();
            // Displayable again only when strictly more than Constants.ONE_DAY milliseconds have
            // passed; with no stored time the default true stands.
            displayable = (current.getTimeInMillis() - dialogTime > Constants.ONE_DAY);
        }
        return displayable;
    }

    public void showDialog(final FollowUs followUs) {

        final Preferences preferences = CoreApplication.getPreferences();
        final Dialog dialog = new Dialog(followUs.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getViewId());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain close, later_button and dismiss_button, or wiring their
        // listeners fails on null.
        ImageView closeBtn = ImageView.class.cast(dialog.findViewById(R.id.close));
        ImageView laterBtn = ImageView.class.cast(dialog.findViewById(R.id.later_button));
        ImageView dismissBtn = ImageView.class.cast(dialog.findViewById(R.id.dismiss_button));

        laterBtn.setOnClickListener(new CloseDialogListener(dialog));
        closeBtn.setOnClickListener(new CloseDialogListener(dialog));
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A permanent opt-out, so isDisplayable returns false from then on.
                preferences.setBoolean(getDontShowProperty(), true);
                dialog.dismiss();
            }
        });

        showDialog(dialog, followUs);

    }

    /**
     * Stores epoch milliseconds, which isDisplayable subtracts from the current time.
     */
    protected void setDialogTime() {
        Preferences preferences = CoreApplication.getPreferences();
        Calendar current = Calendar.getInstance();
        preferences.setLong(getDialogTimeProperty(), (current.getTimeInMillis()));
    }

    protected abstract int getViewId();

    protected abstract void showDialog(Dialog dialog, FollowUs followUs);

    protected abstract String getDontShowProperty();

    protected abstract String getDialogTimeProperty();
}
