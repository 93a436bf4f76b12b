/*
 * Makes a LinearLayout measure itself as a square: its side is the smaller offered size when both
 * dimensions are constrained, the larger when exactly one is UNSPECIFIED, and 100 pixels when both
 * are UNSPECIFIED.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

	public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int size;
		
		if(widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED){
			size = 100;
		}else if((widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED) || (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)){
			size = (width>height) ? height : width;
		}else{
			// one side is unspecified: take the larger of the two sizes
			size = (width<=height) ? height : width;
		}
		
		// Children are still measured against the original specs before the size is forced square;
		// e.g. width 300 EXACTLY and height 500 AT_MOST gives 300 by 300.
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		
		this.setMeasuredDimension(size,size);
	}
}
