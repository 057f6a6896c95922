/*
 * Animates tears falling from both eyes until destroyed. Setup waits for the eyes container's
 * layout through a posted runnable, then reads the eyes' position and the body container's index
 * and starts one self-rescheduling TearRunnable per eye on updateHandler. Each run adds a tear
 * just above the body and animates it; when the animation ends, the tear is removed and kept in
 * imageCache for getTear to reuse. destroy cancels pending setup and tear runs.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.interfaces.Destroyable;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.RandomUtils;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("RtlHardcoded")
public class CryHandler implements Destroyable {
	
	private View eyesContainer;
	private Context context;
	private ViewGroup root;
	/**
	 * Absolute top-left of the eyes, read once after layout; every tear is placed from it.
	 */
	private Pair<Integer, Integer> eyesPosition;
	/**
	 * Child index of the body container; tears are inserted at index + 1, directly above it.
	 */
	private int index;
	private Handler updateHandler;
	private Runnable layoutRunnable;
	/**
	 * Tear views removed from the root and awaiting reuse, tagged LEFT or RIGHT so each side
	 * reuses its own.
	 */
	private List<ImageView> imageCache;
	private static final String LEFT = "LEFT";
	private static final String RIGHT = "RIGHT";
	private static final int UPDATE_INTERVAL = 800;
	
	public CryHandler(Context context, final ViewGroup root){
		this.context = context;
		this.root = root;
		
		this.eyesContainer = root.findViewById(R.id.eyes_container);
		
		this.imageCache = new ArrayList<>();
		
		this.layoutRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				eyesPosition = ControlUtils.getAbsoluteXY(eyesContainer);
				
				View body = root.findViewById(R.id.body_container);
				index = root.indexOfChild(body);
				
				// Created on the UI thread inside the posted run; destroy removes this run if
				// called before it.
				updateHandler = new Handler();
				
				updateHandler.postDelayed(new TearRunnable(true), UPDATE_INTERVAL);
				updateHandler.postDelayed(new TearRunnable(false), UPDATE_INTERVAL);
			}
		};
		this.eyesContainer.post(layoutRunnable);
	}
	
	private ImageView getTear(boolean left){
		ImageView view = findView(left);
		
		if(view == null){
			view = new ImageView(context);
			view.setTag(left ? LEFT : RIGHT);
		}

        view.setBackgroundResource(R.drawable.tear);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		
		if(left){
			// A random fraction of the eyes' width in fifty-thirds: width 530 and 18 give 180 px
			// from the eyes' left edge. The right eye uses 32 to 41.
			layoutParams.leftMargin = eyesPosition.first + (int) (eyesContainer.getWidth() * RandomUtils.randomInt(14, 22) / 53.0);
		}
		else{
			layoutParams.leftMargin = eyesPosition.first + (int) (eyesContainer.getWidth() * RandomUtils.randomInt(32, 41) / 53.0);
		}
		
		// Tears start at the vertical middle of the eyes.
		layoutParams.topMargin = eyesPosition.second + eyesContainer.getHeight() / 2;
		
		view.setLayoutParams(layoutParams);
		return view;
	}
	
	private ImageView findView(boolean left){
		// Takes the first cached view for that side out of the cache, so no view is handed out
		// twice; null means getTear builds a new one.
		Iterator<ImageView> iterator = this.imageCache.iterator();
		
		ImageView view;
		
		while(iterator.hasNext()){
			view = iterator.next();
			
			if(left && LEFT.equals(view.getTag()) || !left && RIGHT.equals(view.getTag())){
				iterator.remove();
				return view;
			}
		}
		
		return null;
	}
	
	private AnimationSet createAnimation(boolean left){
		// Two-second drop: fade in over the first second and fade out over the second, while
		// moving 200 to 300 px down and 20 to 30 px outward (left for the left eye) and rotating
		// 12 to 16 degrees, with the sign flipped for the right eye.
		AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillEnabled(true);

		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setDuration(1000);

        animationSet.addAnimation(fadeIn);

		int x1 = RandomUtils.randomInt(20, 30);
		int y1 = RandomUtils.randomInt(200, 300);
		
		if(left){
			x1 = -x1;
		}

        TranslateAnimation translate = new TranslateAnimation(0, x1, 0, y1);
		translate.setDuration(2000);


        animationSet.addAnimation(translate);

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(1000);

        animationSet.addAnimation(fadeOut);

		int rotate = RandomUtils.randomInt(12, 16);
		if(!left){
			rotate = -rotate;
		}
		
		RotateAnimation rotateAnimation = new RotateAnimation(0, rotate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setFillAfter(true);

        animationSet.addAnimation(rotateAnimation);
		
		return animationSet;
	}
	
	private void addTearItem(final boolean left){
		final ImageView tearItem = getTear(left);
		
		root.addView(tearItem, index + 1);
		
		AnimationSet animationSet = createAnimation(left);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done in the callback, so the root's children don't
                // change while the draw that ended the animation is still running.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        tearItem.clearAnimation();
                        root.removeView(tearItem);

                        // The cache grows to the largest number of tears alive at once per side.
                        imageCache.add(tearItem);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tearItem.startAnimation(animationSet);
	}
	
	@Override
	public void destroy() {
		// Tears already falling are not stopped; their end callbacks post to root, not
		// updateHandler, so they still remove and cache themselves.
		this.eyesContainer.removeCallbacks(layoutRunnable);
		if(this.updateHandler != null){
			this.updateHandler.removeCallbacksAndMessages(null);
		}
	}
	
	class TearRunnable implements Runnable{

		private boolean left;
		
		public TearRunnable(boolean left){
			this.left = left;
		}
		
		@Override
		public void run() {
			addTearItem(this.left);
			int delay = RandomUtils.randomInt(600, 1000);
			
			// Each run reposts itself with a fresh random delay, so each eye keeps its own stream
			// until destroy clears updateHandler.
			updateHandler.postDelayed(this, delay);
		}
	}
}
