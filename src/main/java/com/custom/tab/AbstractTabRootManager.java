/*
 * Runs one tab's screen stack: a list of controllers mirrored by the children of one ViewAnimator,
 * the last entry being the one displayed. Push and pop keep list and animator in step and drive
 * each screen's pause, resume and destroy calls. Back and resume go to the top screen only;
 * configuration, preference and broadcast events go to every screen.
 */
package com.custom.tab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.miletor.sq.FiftyLanguagesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of view controllers of one tab. Each controller's view is a child of the tab's
 * ViewAnimator in stack order, and the top one is the child shown.
 */
public abstract class AbstractTabRootManager {

	private FiftyLanguagesActivity activity;
	private LayoutInflater layoutInflater;
	private ViewAnimator viewAnimator;
	/**
	 * Index 0 is the root, the last entry the top; displayed-child indexes come from this list's
	 * size, so it must match the animator's children.
	 */
	private List<AbstractViewController> viewControllers;

	public AbstractTabRootManager(FiftyLanguagesActivity activity, LayoutInflater layoutInflater, ViewAnimator viewAnimator) {
		this.activity = activity;
		this.layoutInflater = layoutInflater;
		this.viewAnimator = viewAnimator;
		viewControllers = new ArrayList<AbstractViewController>();
	}

	public FiftyLanguagesActivity getActivity() {
		return activity;
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public ViewAnimator getViewAnimator() {
		return viewAnimator;
	}

	public AbstractViewController getTopViewController() {
		return viewControllers.isEmpty() ? null : viewControllers.get(viewControllers.size() - 1);
	}

	/**
	 * The old top is paused before the new view is added and shown, and the new screen is resumed
	 * last, once it is visible.
	 */
	public void pushViewController(AbstractViewController avc) {
		AbstractViewController top = getTopViewController();
		if (top != null) {
			top.onPause();
		}
		viewControllers.add(avc);
		viewAnimator.addView(avc.getView());
		viewAnimator.setDisplayedChild(viewControllers.size() - 1);
		avc.onResume();
	}

	public void pushViewControllerClearingAll(AbstractViewController avc) {
		while (!viewControllers.isEmpty()) {
			remove(viewControllers.get(viewControllers.size() - 1));
		}
		pushViewController(avc);
	}

	/**
	 * Pops n controllers from the top; the tab's root always stays.
	 */
	public void back(int n) {
		int popped = 0;
		// Stops with one screen left: with three screens, back(5) pops two and leaves the root;
		// back(0) pops none and resumes nothing.
		for (; popped < n && viewControllers.size() > 1; popped++) {
			remove(viewControllers.get(viewControllers.size() - 1));
		}
		if (popped > 0) {
			AbstractViewController top = getTopViewController();
			viewAnimator.setDisplayedChild(viewControllers.size() - 1);
			top.onResume();
		}
	}

	/**
	 * Closes avc and the controllers above it; at the tab's root the activity closes instead.
	 */
	public void finish(AbstractViewController avc) {
		// Example: four screens with avc at index 2 gives back(2), popping indexes 3 and 2. A
		// controller not in the stack (-1) does nothing.
		int index = viewControllers.indexOf(avc);
		if (index > 0) {
			back(viewControllers.size() - index);
		} else if (index == 0) {
			activity.finish();
		}
	}

	/**
	 * Pops the top controller unless it is the root; true when one was popped.
	 */
	public boolean popViewController() {
		if (viewControllers.size() > 1) {
			back(1);
			return true;
		}
		return false;
	}

	/**
	 * The view leaves the animator before the screen's onPause and onDestroy run.
	 */
	private void remove(AbstractViewController avc) {
		viewControllers.remove(avc);
		viewAnimator.removeView(avc.getView());
		avc.onPause();
		avc.onDestroy();
	}

	public boolean onBackPressed() {
		AbstractViewController top = getTopViewController();
		return top != null && top.onBackPressed();
	}

	public void onResume() {
		AbstractViewController top = getTopViewController();
		if (top != null) {
			top.onResume();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// The loop runs over a copy, so a screen that pushes or pops while handling the event does
		// not change the list being iterated.
		for (AbstractViewController avc : new ArrayList<AbstractViewController>(viewControllers)) {
			avc.onConfigurationChanged(newConfig);
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		for (AbstractViewController avc : new ArrayList<AbstractViewController>(viewControllers)) {
			avc.onSharedPreferenceChanged(sharedPreferences, key);
		}
	}

	public void broadcastMessageReceived(String action, String msg) {
		for (AbstractViewController avc : new ArrayList<AbstractViewController>(viewControllers)) {
			avc.broadcastMessageReceived(action, msg);
		}
	}
}
