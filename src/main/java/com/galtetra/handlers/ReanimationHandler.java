/*
 * Runs TreatCoreHandler's flow, passing it the reanimation layout and a time of 8500, and reports
 * onComplete to the Reanimate callback as onReanimated.
 */
package com.galtetra.handlers;

import android.view.ViewGroup;

import com.galtetra.interfaces.Reanimate;
import com.pelvelix.R;

public class ReanimationHandler extends TreatCoreHandler
{
	private Reanimate callback;
	private static final int TIME = 8500;

	public ReanimationHandler(ViewGroup parent, Reanimate callback)
	{
		this.callback = callback;
		init(parent, callback.getActivity(), TIME, R.layout.reanimation);
	}

	@Override
	protected void onComplete()
	{
		callback.onReanimated();
	}
}
