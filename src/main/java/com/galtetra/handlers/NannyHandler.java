/*
 * Overlays a nanny screen that counts down the hire time and dismisses the nanny when time runs
 * out or the dismiss area is tapped. The constructor inflates and attaches the overlay sized to
 * the root. It keeps the text and container views the timer updates, and starts a NannyTimer with
 * a 1000 ms interval. Both exit paths go through Nanny.dismissNanny; destroy only stops the timer.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtetra.controls.CountDownTimer;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Nanny;
import com.pelvelix.R;

public class NannyHandler implements Destroyable
{
	public static final String NANNY_HIRE_TIME = "nannyHireTime";
	private Nanny nanny;
	private TextView hireHours;
	private TextView hireMins;
	private LinearLayout hoursContainer;
	private LinearLayout minutesContainer;
	private CountDownTimer timer;

	@SuppressLint("InflateParams")
	public NannyHandler(Nanny nanny, ViewGroup rootView, int time)
	{
		this.nanny = nanny;
		ViewGroup nannyLayout = (ViewGroup) LayoutInflater.from(nanny.getContext()).inflate(
				R.layout.activity_nanny_sitting, null);
		nannyLayout.setTag("nannyTag");
		// Uses the root's current size, which is zero if the root has not been laid out yet.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rootView.getWidth(),
				rootView.getHeight());
		nannyLayout.setLayoutParams(params);
		rootView.addView(nannyLayout);
		hireHours = (TextView) nannyLayout.findViewById(R.id.hire_hours);
		hireMins = (TextView) nannyLayout.findViewById(R.id.hire_mins);
		hoursContainer = (LinearLayout) nannyLayout.findViewById(R.id.hours_container);
		minutesContainer = (LinearLayout) nannyLayout.findViewById(R.id.minutes_container);
		LinearLayout dismissNanny = (LinearLayout) nannyLayout.findViewById(R.id.dismiss_nanny);
		dismissNanny.setOnClickListener(new DismissNanny());
		timer = new NannyTimer(time, 1000);
		timer.start();
	}

	private void dismissNanny()
	{
		nanny.dismissNanny();
	}

	class NannyTimer extends CountDownTimer
	{
		public NannyTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Minutes are rounded up when any seconds remain: 90,500 ms gives 1 minute and 30
			// seconds, shown as 2; 59 min 30 s shows as 60 minutes with hours hidden. Below one
			// second both counts are 0 and both containers are hidden.
			int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
			int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
			int seconds = (int) (millisUntilFinished / 1000) % 60;
			if (seconds > 0)
			{
				minutes++;
			}
			// A zero unit is hidden rather than shown as 0.
			hoursContainer.setVisibility(hours == 0 ? View.GONE : View.VISIBLE);
			minutesContainer.setVisibility(minutes == 0 ? View.GONE : View.VISIBLE);
			hireHours.setText(String.valueOf(hours));
			hireMins.setText(String.valueOf(minutes));
		}

		@Override
		public void onFinish()
		{
			dismissNanny();
		}
	}

	class DismissNanny implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			dismissNanny();
		}
	}

	@Override
	public void destroy()
	{
		// The null guard lets destroy be called more than once.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
}
