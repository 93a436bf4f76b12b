package com.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A word in a bordered circle that drifts across its view and bounces off the view's edges.
 * State 0 is the normal look, 1 the pressed look.
 */
public class WordCircle {

	private static final float RADIUS_PER_FONT_SIZE = 2.5f;
	private static final int FILL_COLOR = Color.WHITE;
	private static final int PRESSED_FILL_COLOR = Color.LTGRAY;

	private final String word;
	private final float radius;
	private final float borderWidth;
	private final int viewWidth;
	private final int viewHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x, y;
	private float vx, vy;
	/**
	 * 0 is normal and 1 pressed; any other value draws as normal.
	 */
	private int state;

	/**
	 * The radius of every circle drawn with this font size. Example: 20 gives 50.
	 */
	public static float getRadiouds(float fontSize) {
		return fontSize * RADIUS_PER_FONT_SIZE;
	}

	/**
	 * (x, y) is the centre. A word too wide for the circle is drawn smaller, so it fits inside the
	 * border.
	 */
	public WordCircle(String word, Typeface typeface, float fontSize, int fontColor, float borderWidth,
			int borderColor, int viewWidth, int viewHeight, int x, int y) {
		this.word = word;
		this.radius = getRadiouds(fontSize);
		this.borderWidth = borderWidth;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.x = x;
		this.y = y;

		textPaint.setTypeface(typeface);
		textPaint.setColor(fontColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(fontSize);
		// The text gets 85% of the width inside the border. Example: font 20 and border 2 give
		// radius 50 and room 2 × 48 × 0.85 = 81.6, so a word 120 wide is drawn at 20 × 81.6 / 120
		// = 13.6.
		float room = 2 * (radius - borderWidth) * 0.85f;
		float width = textPaint.measureText(word);
		if (width > room) {
			textPaint.setTextSize(fontSize * room / width);
		}

		fillPaint.setStyle(Paint.Style.FILL);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	/**
	 * One frame of drift: moves by the speed and turns back at an edge of the view.
	 */
	public void update() {
		x += vx;
		y += vy;
		// Math.abs is used rather than a sign flip, so after a clamp the speed always points back
		// into the view.
		if (x < radius) {
			x = radius;
			vx = Math.abs(vx);
		} else if (x > viewWidth - radius) {
			x = viewWidth - radius;
			vx = -Math.abs(vx);
		}
		if (y < radius) {
			y = radius;
			vy = Math.abs(vy);
		} else if (y > viewHeight - radius) {
			y = viewHeight - radius;
			vy = -Math.abs(vy);
		}
	}

	public void draw(Canvas canvas) {
		fillPaint.setColor(state == 1 ? PRESSED_FILL_COLOR : FILL_COLOR);
		canvas.drawCircle(x, y, radius, fillPaint);
		// The stroke is centred half a border inside the radius so its outer edge meets the
		// fill's.
		canvas.drawCircle(x, y, radius - borderWidth / 2, borderPaint);
		// The baseline sits so the text's height is centred on the circle's centre.
		float baseline = y - (textPaint.ascent() + textPaint.descent()) / 2;
		canvas.drawText(word, x, baseline, textPaint);
	}

	public boolean isInCircle(float px, float py) {
		float dx = px - x;
		float dy = py - y;
		// The rim counts as inside, whereas collideWith uses < so circles that only touch do not
		// collide.
		return dx * dx + dy * dy <= radius * radius;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Drags the circle by (dx, dy), keeping it inside the view.
	 */
	public void move(float dx, float dy) {
		// A view narrower than the diameter pins the centre at radius.
		x = Math.max(radius, Math.min(viewWidth - radius, x + dx));
		y = Math.max(radius, Math.min(viewHeight - radius, y + dy));
	}

	/**
	 * The speed, in pixels per frame.
	 */
	public void setV(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}

	/**
	 * True when the other circle overlaps this one; a circle does not collide with itself.
	 */
	public boolean collideWith(WordCircle other) {
		if (other == this) {
			return false;
		}
		float dx = other.x - x;
		float dy = other.y - y;
		float reach = radius + other.radius;
		return dx * dx + dy * dy < reach * reach;
	}
}
