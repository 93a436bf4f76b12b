// Stand-in for the ViewFlow library's ViewFlow: a small horizontal pager. It shows the adapter's view
// at the selected position; a horizontal drag or fling moves one position left or right (wrapping
// round only when cyclic), tells the ViewSwitchListener and updates the TitleFlowIndicator.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int position;
	private View current;
	private boolean cyclic;
	private ViewSwitchListener viewSwitchListener;
	private TitleFlowIndicator indicator;

	private final int touchSlop;
	private final int flingVelocity;
	private final VelocityTracker velocityTracker = VelocityTracker.obtain();
	private float downX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			show();
		}

		@Override
		public void onInvalidated() {
			show();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		flingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		removeAllViews();
		current = null;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		setSelection(initialPosition);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	public void setFlowIndicator(TitleFlowIndicator flowIndicator) {
		indicator = flowIndicator;
		show();
	}

	public int getSelectedItemPosition() {
		return position;
	}

	/** Shows the given position (kept within the adapter) and tells the listener. */
	public void setSelection(int position) {
		this.position = position;
		show();
		if (current != null && viewSwitchListener != null) {
			viewSwitchListener.onSwitched(current, this.position);
		}
	}

	private void show() {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			removeAllViews();
			current = null;
			return;
		}
		position = Math.max(0, Math.min(position, count - 1));
		View view = adapter.getView(position, current, this);
		if (view != current) {
			// Only the current page is kept as a child here, and a new one replaces it at once,
			// unlike the ViewFlow library, which keeps views on either side of the current one
			// loaded and scrolls to the new page with an animation.
			removeAllViews();
			addView(view);
			current = view;
		}
		if (indicator != null) {
			indicator.show(position);
		}
	}

	/** Moves by one position (step -1 or 1); past either end only when cyclic. */
	private void move(int step) {
		int count = adapter == null ? 0 : adapter.getCount();
		int next = position + step;
		if (next < 0 || next >= count) {
			if (!cyclic || count == 0) {
				return;
			}
			next = (next + count) % count;
		}
		setSelection(next);
	}

	private void track(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			velocityTracker.clear();
			downX = event.getX();
			dragging = false;
		}
		velocityTracker.addMovement(event);
		if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
			dragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	/** Takes the gesture from the page's views once it moves sideways past the touch slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (current == null) {
			return false;
		}
		track(event);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (current == null) {
			return false;
		}
		track(event);
		float dx = event.getX() - downX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				current.setTranslationX(dx);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			current.setTranslationX(0);
			if (dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity();
				boolean far = Math.abs(dx) > getWidth() / 3f;
				boolean fling = Math.abs(vx) > flingVelocity && (vx < 0) == (dx < 0);
				if (far || fling) {
					move(dx < 0 ? 1 : -1);
				}
			}
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
