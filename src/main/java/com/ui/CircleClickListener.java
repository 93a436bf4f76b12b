package com.ui;

/**
 * Told which circle of a CustomSurfaceView was tapped (its index in getWordCircles()).
 */
public interface CircleClickListener {
	public void circleClicked(int index);
}
