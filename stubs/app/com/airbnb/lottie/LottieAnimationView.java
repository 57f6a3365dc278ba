/*
 * Stand-in for the Lottie animation view: the renderer is not rebuilt. A plain image view that
 * shows its placeholder image; playing is shown as the view's activated state, and the
 * progress (0 to 1) is kept as set.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

	private float progress;

	public LottieAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Plays the animation. */
	public void OooOOOO() {
		setActivated(true);
	}

	/** Pauses the animation. */
	public void OooOOO0() {
		setActivated(false);
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
}
