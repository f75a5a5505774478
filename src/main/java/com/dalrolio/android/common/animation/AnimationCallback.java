/*
 * Notified once a view-switch animation from AnimationHelper has finished.
 */
package com.dalrolio.android.common.animation;

public interface AnimationCallback {
	void onComplete();
}
