package com.android.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * Card flips between two views.
 */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT
	}

	/**
	 * The two halves of a flip: [0] turns the outgoing view from flat to edge-on in the first half
	 * of the duration, [1] turns the incoming view from edge-on to flat in the second half. Both turn
	 * about the vertical axis through the view's centre. A null interpolator keeps the default.
	 */
	public static Animation[] flipAnimation(View fromView, View toView, FlipDirection direction, long duration, Interpolator interpolator) {
		// An odd duration loses a millisecond: 301 gives two halves of 150.
		long half = duration / 2;
		Animation out = new FlipHalf(0, 90);
		out.setDuration(half);
		// The incoming view starts at -90, the opposite edge from the outgoing view's 90, so the
		// two halves read as one continuous turn.
		Animation in = new FlipHalf(-90, 0);
		in.setDuration(half);
		// This offset makes the second half run after the first when both animations start
		// together.
		in.setStartOffset(half);
		if (interpolator != null) {
			out.setInterpolator(interpolator);
			in.setInterpolator(interpolator);
		}
		return new Animation[] {out, in};
	}

	private static class FlipHalf extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private final Camera camera = new Camera();
		private float centerX;
		private float centerY;

		FlipHalf(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The centre is that of the view itself; applyTransformation needs it to turn about
			// the middle rather than the left edge.
			centerX = width / 2f;
			centerY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			// save and restore keep the rotation from adding up from frame to frame.
			camera.save();
			camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			// preTranslate moves the centre to the origin before the rotation and postTranslate
			// moves it back, so the turn is about (centerX, centerY).
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
