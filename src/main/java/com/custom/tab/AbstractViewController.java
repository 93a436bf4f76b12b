package com.custom.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.miletor.sq.FiftyLanguagesActivity;

/**
 * One screen of a tab: its layout is inflated when it is constructed, and its tab root manager
 * shows it when it is pushed. The lifecycle methods do nothing unless a screen overrides them.
 */
public abstract class AbstractViewController {

	private AbstractTabRootManager tabRootManager;
	private View view;

	public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutResId) {
		this.tabRootManager = tabRootManager;
		// The animator supplies the layout parameters, but the view is not attached (false).
		// pushViewController adds it.
		view = tabRootManager.getLayoutInflater().inflate(layoutResId, tabRootManager.getViewAnimator(), false);
	}

	public FiftyLanguagesActivity getActivity() {
		return tabRootManager.getActivity();
	}

	public AbstractTabRootManager getTabRootManager() {
		return tabRootManager;
	}

	public View getView() {
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public Resources getResources() {
		return getActivity().getResources();
	}

	public String getString(int resId) {
		return getActivity().getString(resId);
	}

	public SharedPreferences getSharedPreferences() {
		return getActivity().getSharedPreferences();
	}

	public boolean isLandscape() {
		return getActivity().isLandscape();
	}

	public FragmentManager getSupportFragmentManager() {
		return getActivity().getSupportFragmentManager();
	}

	public void pushViewController(AbstractViewController avc) {
		tabRootManager.pushViewController(avc);
	}

	/**
	 * Pops n screens from the top of this tab.
	 */
	public void back(int n) {
		tabRootManager.back(n);
	}

	/**
	 * Closes this screen (and any above it); a tab's root closes the activity.
	 */
	public void finish() {
		tabRootManager.finish(this);
	}

	/**
	 * Back pops this screen; at the tab's root it returns false and the activity closes.
	 */
	public boolean onBackPressed() {
		return tabRootManager.popViewController();
	}

	/**
	 * Called when this screen becomes the top one: after a push, after the screens above it are
	 * popped, and when its tab resumes.
	 */
	public void onResume() {
	}

	/**
	 * Called when another screen is pushed over this one, and before onDestroy when this one is
	 * popped.
	 */
	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void broadcastMessageReceived(String action, String msg) {
	}
}
