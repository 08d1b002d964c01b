/*
 * Plays a WarpView's warp history back and forth. Each frame steps one snapshot back until the
 * index reaches 0, then forward until it reaches the history size.
 */
package com.evtabex.adfree;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WarpAnimation extends Animation {
	
	public static int FORWARD_ENDED=0;
	public static int BACKWARD_ENDED=1;
	
	/**
	 * Static, so every instance and WarpView.onAnimationEnd read and flip this one direction.
	 */
	public static int CURRENT_STATE = FORWARD_ENDED;
	
	WarpView wv = null; 
	
	public WarpAnimation(WarpView wv) {
		this.wv=wv;
	}

	@Override
	public boolean willChangeBounds() {
		return false;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return false;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (CURRENT_STATE == FORWARD_ENDED) {
			wv.resetImg();
			if (wv.getVertsHistoryIndex()<=0)
				CURRENT_STATE = BACKWARD_ENDED;
		}
		else if (CURRENT_STATE == BACKWARD_ENDED) {
			wv.undoImg();
			if (wv.getVertsHistoryIndex()>= wv.getVertsHistorySize())
				CURRENT_STATE = FORWARD_ENDED;
		}
	}

}
