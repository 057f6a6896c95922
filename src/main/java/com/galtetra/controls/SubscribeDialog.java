/*
 * Supplies FollowCoreDialog with two property keys and a layout, and shows a dialog whose YouTube
 * image runs YoutubeClickListener, recording the dialog time first.
 */
package com.galtetra.controls;

import android.app.Dialog;
import android.widget.ImageView;

import com.galtetra.interfaces.FollowUs;
import com.pelvelix.R;

public class SubscribeDialog extends FollowCoreDialog {
	@Override
	protected String getDontShowProperty() {
		return "dontShowSubscribeUsDialog";
	}

	@Override
	protected String getDialogTimeProperty() {
		return "subscribeDialogTime";
	}

	@Override
	protected int getViewId() {
		return R.layout.dialog_subscribe;
	}

	@Override
	protected void showDialog(Dialog dialog, FollowUs callback) {
		// The cast throws ClassCastException if the view with this id is not an ImageView.
		ImageView youtube = ImageView.class.cast(dialog.findViewById(R.id.youtube));
		youtube.setOnClickListener(new YoutubeClickListener(dialog, callback));
		setDialogTime();
		dialog.show();
	}
}
