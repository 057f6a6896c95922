/*
 * Swaps the bottom menu for a cancel label while a challenge runs. The constructor hides
 * menu_container and adds a label tagged cancelTag. Clicking the label calls the Cancelable first
 * and then destroy.
 */
package com.galtetra.handlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtetra.interfaces.Cancelable;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class CancelChallenge implements Destroyable {

	private ViewGroup rootView;
	private LinearLayout bottomMenu;

	
	public CancelChallenge(Context context, ViewGroup rootView, final Cancelable cancelable) {
		this.rootView = rootView;
		bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);

		rootView.findViewById(R.id.menu_container).setVisibility(View.GONE);

		final TextView cancel = ViewFactory.createTextView(context,
				"cancelTag", R.string.cancel, R.color.menu_text, 18);

		bottomMenu.addView(cancel);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelable.cancel();
				destroy();
			}
		});
	}
	
	
	/**
	 * Finds the label by its tag rather than through a stored reference, then shows the menu
	 * again. It does not call the Cancelable, so an owner can end the challenge without cancelling
	 * it.
	 */
	@Override
	public void destroy() {
		bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu,
				"cancelTag"));
		
		rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
	}

}
