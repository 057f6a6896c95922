/*
 * Passes TIME (8500) and the doctor layout to the inherited init, and reports completion to the
 * Reanimate callback through onTreated.
 */
package com.galtetra.handlers;

import android.view.ViewGroup;

import com.galtetra.interfaces.Reanimate;
import com.pelvelix.R;

public class CallDoctorHandler extends TreatCoreHandler {

	private static final int TIME = 8500;

	private Reanimate callback;

	public CallDoctorHandler(ViewGroup rootView, Reanimate callback) {
		this.callback = callback;

		init(rootView, callback.getActivity(), TIME, R.layout.doctor_layout);
	}

	@Override
	protected void onComplete() {
		callback.onTreated();
	}

}
