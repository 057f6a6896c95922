/*
 * Loops a pacifier image through three animations, each one's end starting the next and the third
 * leading back to the first. destroy only sets a flag. The animation then playing still finishes,
 * and its end listener cancels all three instead of starting the next.
 */
package com.galtetra.handlers;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galtetra.interfaces.Destroyable;
import com.pelvelix.R;

public class PacifierHandler implements Destroyable
{
	private Animation anim;
	private Animation anim2;
	private Animation anim3;
	private boolean cancel;

	public PacifierHandler(Context context, ImageView pacifier)
	{
		anim = AnimationUtils.loadAnimation(context, R.anim.pacifier);
		anim2 = AnimationUtils.loadAnimation(context, R.anim.pacifier2);
		anim3 = AnimationUtils.loadAnimation(context, R.anim.pacifier3);
		setAnimationListener(pacifier, anim, anim2);
		setAnimationListener(pacifier, anim2, anim3);
		setAnimationListener(pacifier, anim3, anim);
		pacifier.startAnimation(anim);
	}

	@Override
	public void destroy()
	{
		cancel = true;
	}

	private void setAnimationListener(final View view, final Animation target, final Animation next)
	{
		// Reset before the first start so each animation begins from its initial state.
		target.reset();
		target.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (cancel)
				{
					anim.cancel();
					anim2.cancel();
					anim3.cancel();
				}
				else
				{
					view.startAnimation(next);
				}
			}
		});
	}
}
