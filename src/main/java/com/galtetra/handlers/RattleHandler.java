/*
 * Shows a full-screen rattle picture above the bottom menu and reacts to shaking the device. The
 * constructor hides the menu container and adds a cancel label to the bottom menu. It then
 * attaches the rattle view and registers a ShakeListener on the accelerometer. Each detected shake
 * calls Rattle.onRattle, and the sound plays on the first onShakeOnce only. Cancel and destroy
 * both restore the menu; destroy also fades the rattle out and unregisters the sensor listener.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Rattle;
import com.galtetra.interfaces.Shake;
import com.galtetra.listeners.EraseAnimation;
import com.galtetra.listeners.ShakeListener;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class RattleHandler implements Shake, Destroyable
{
	private Rattle handler;
	private ViewGroup rootView;
	private View rattle;
	private ShakeListener listener;
	private int soundId;
	private boolean soundPlayed;

	@SuppressLint("InflateParams")
	public RattleHandler(Rattle handler, ViewGroup rootView, SensorManager sensorManager, int soundId,
			int imageId)
	{
		this.handler = handler;
		this.rootView = rootView;
		this.soundId = soundId;
		LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		// Hidden so the cancel label takes the menu's place; cancel makes it visible again.
		rootView.findViewById(R.id.menu_container).setVisibility(View.GONE);
		TextView cancel = ViewFactory.createTextView(handler.getContext(), "cancelTag", R.string.cancel,
				R.color.menu_text, 18);
		bottomMenu.addView(cancel);
		rattle = LayoutInflater.from(handler.getContext()).inflate(R.layout.blur_item, null);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Restores the menu first, then destroy runs the fade and unregisters the
				// accelerometer listener.
				cancel();
				destroy();
			}
		});
		ImageView image = ImageView.class.cast(rattle.findViewById(R.id.blur_img));
		image.setBackgroundResource(imageId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Fills the root above the bottom menu so the menu and the cancel label stay reachable.
		params.addRule(RelativeLayout.ABOVE, R.id.bottom_menu);
		rattle.setLayoutParams(params);
		rootView.addView(rattle);
		// Limit 0: every detected shake calls onShake. Two dimensions: speed is measured on the x and
		// y axes.
		listener = new ShakeListener(this, 0, 2);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void cancel()
	{
		LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		// Finds the label by the tag it was created with.
		bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu, "cancelTag"));
		rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
		rootView.removeView(rattle);
	}

	public void hideRattle()
	{
		cancel();
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		// The fade waits one second and lasts one second; EraseAnimation receives the root and the
		// rattle view.
		animation.setStartOffset(1000);
		animation.setDuration(1000);
		animation.setAnimationListener(new EraseAnimation(rootView, rattle));
		rattle.startAnimation(animation);
	}

	@Override
	public void onShake()
	{
		handler.onRattle();
	}

	@Override
	public void destroy()
	{
		hideRattle();
		// The listener is unregistered through the SensorManager obtained from the Rattle's
		// context, not the one passed to the constructor.
		SensorManager sensorManager = (SensorManager) handler.getContext().getSystemService(
				Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(listener);
	}

	@Override
	public void onShakeOnce()
	{
		// Guarded by soundPlayed so the sound plays once per handler.
		if (!soundPlayed)
		{
			handler.playResource(soundId);
			soundPlayed = true;
		}
	}
}
