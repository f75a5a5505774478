/*
 * Swaps a visible view for a hidden one with an animation, then reports completion through an
 * optional AnimationCallback. switchViews picks a 3D flip built on property animators when a flip
 * is asked for and the device runs Honeycomb or later; otherwise it uses a slide built on view
 * animations. In both paths the outgoing animation runs first. Its end listener hides the outgoing
 * view, shows the incoming one and starts the incoming animation, and the end of that animation
 * fires the callback.
 */
package com.dalrolio.android.common.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.dalrolio.android.common.AppInfo;

public class AnimationHelper {
	/**
	 * Returns the platform's short animation duration in milliseconds; flipSwitch uses it for each
	 * half of the flip.
	 */
	public static int getShortAnimTime(Context context) {
		return context.getResources().getInteger(android.R.integer.config_shortAnimTime);		
	}
	
	public static void switchViews(
			Context context,			
			final View outView, 
			final View inView, 
			boolean goingRight,
			boolean flip,
			AnimationCallback callback) {		
		
		if (flip && AppInfo.isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
			int shortAnimTime = getShortAnimTime(context);
			flipSwitch(outView, inView, goingRight, shortAnimTime, callback);
		} else {
			animateSwitch(context, outView, inView, goingRight, callback);
		}
		
	}
	
	private static void animateSwitch(
			Context context,
			final View outView,
			final View inView,
			boolean goingRight,
			final AnimationCallback callback) {

        // With goingRight true the incoming view slides in from the left and the outgoing view
        // leaves to the right; false mirrors both.
        Animation inAnimation = AnimationUtils.makeInAnimation(context, goingRight);
        Animation outAnimation = AnimationUtils.makeOutAnimation(context, goingRight);
		
        if (callback != null) {
        	inAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						callback.onComplete();
					}
					@Override
					public void onAnimationRepeat(Animation animation) { }
					@Override
					public void onAnimationStart(Animation animation) { }
			});
        }

        final Animation fInAnimation = inAnimation;
        
        outAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					outView.setVisibility(View.GONE);
					inView.setVisibility(View.VISIBLE);
					inView.startAnimation(fInAnimation);
				}
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationStart(Animation animation) { }
		});
	        
        outView.startAnimation(outAnimation);
	}
	
	private static void flipSwitch(
			final View outView, 
			final View inView, 
			boolean goingRight, 
			int animTime,
			AnimationCallback callback) {
		
		AccelerateInterpolator accelerator = new AccelerateInterpolator();
		DecelerateInterpolator decelerator = new DecelerateInterpolator();

		ObjectAnimator visToInvis;
		ObjectAnimator invisToVis;
		
		if (goingRight) {
			// The outgoing view turns to 90 degrees, which is edge-on and so unseen, and the
			// incoming view starts edge-on at -90. The swap at the midpoint is therefore hidden;
			// the left-going case mirrors the signs.
			visToInvis = ObjectAnimator.ofFloat(outView, "rotationY", 0f, 90f);
			invisToVis = ObjectAnimator.ofFloat(inView, "rotationY", -90f, 0f);
		} else {
			visToInvis = ObjectAnimator.ofFloat(outView, "rotationY", 0f, -90f);
			invisToVis = ObjectAnimator.ofFloat(inView, "rotationY", 90f, 0f);
		}
		
	    // Each half lasts animTime, so the whole flip takes twice the short duration. Accelerating
	    // into the midpoint and decelerating out of it makes the edge-on moment the fastest part.
	    visToInvis.setDuration(animTime);
	    visToInvis.setInterpolator(accelerator);
	    invisToVis.setDuration(animTime);
	    invisToVis.setInterpolator(decelerator);
	    
	    if (callback != null) {
		   	invisToVis.addListener(new AnimatorListenerAdapter() {
		   		@Override
		   		public void onAnimationEnd(Animator animation) {
		   			callback.onComplete();
		   		}
			});
	    }
	    
	    final ObjectAnimator fInvisToVis = invisToVis;
	    
	    visToInvis.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				outView.setVisibility(View.GONE);
				fInvisToVis.start(); 
				inView.setVisibility(View.VISIBLE);
			}
		});
	    
	    visToInvis.start();
	}

}
