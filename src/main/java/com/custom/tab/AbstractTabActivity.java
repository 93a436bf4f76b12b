/*
 * Builds a tabbed screen: onCreate inflates the main layout, finds a header pane and a
 * ViewAnimator content pane, and, when add is true, addTabs pairs each header id with a new
 * ViewAnimator child of that pane. Tapping a header runs onTabTapped, which marks that header
 * selected, displays the matching child and, through showTabContent, creates the subclass's
 * AbstractTabRootManager for that index on first show and resumes it. Managers are kept in a
 * SparseArray keyed by tab index, and configuration changes, preference changes and broadcast
 * messages go to every manager created so far. Back presses go to the current tab's manager first,
 * and activity results go to the controller registered under their request code.
 */
package com.custom.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTabActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	private SharedPreferences sharedPreferences;	 
	private List<View> tabHeaderList;
	private List<ViewAnimator> tabContents;
	private ViewAnimator tabContentConatiner;
	private LayoutInflater layoutInflater;
	/**
	 * Managers created so far, keyed by tab index; a tab that has never been shown has no entry
	 * here.
	 */
	private SparseArray<AbstractTabRootManager> tabRootManagers;
	private LinearLayout tabHeaderPane;
	private View mainView;
	/**
	 * Header view ids from onCreate; addTabs reads them, so it can only run after onCreate has set
	 * them.
	 */
	private int[] tabHeaderIds = null;
	/**
	 * Index of the tab on screen, -1 until a tab is first shown; onTabTapped ignores a tap on the
	 * tab at this index.
	 */
	private int currentSelectedTab;
	/**
	 * Controllers waiting for an activity result, keyed by request code.
	 */
	private SparseArray<AbstractViewController> avcs;

	public AbstractTabActivity(){
		super();
		tabHeaderList = new ArrayList<View>();
		tabContents = new ArrayList<ViewAnimator>();
		tabRootManagers = new SparseArray<AbstractTabRootManager>();
		avcs = new SparseArray<AbstractViewController>();
		currentSelectedTab = -1;
	}

	/**
	 * Passes no font, so the default font is left unchanged.
	 */
	public void onCreate(Bundle savedInstanceState, int[] tabHeaderIds, int mainLayoutId, int tabHeaderPaneId, int tabContentPaneId, boolean add) {
		onCreate(savedInstanceState, tabHeaderIds, mainLayoutId, tabHeaderPaneId, tabContentPaneId, null, null, add);
	}

	/**
	 * Any exception here is printed and thrown on, so a bad layout or pane id stops the start
	 * instead of leaving the activity half set up.
	 */
	public void onCreate(Bundle savedInstanceState, int[] tabHeaderIds, int mainLayoutId, int tabHeaderPaneId, int tabContentPaneId, String defaultFontName, String defaultFontPath, boolean add) {
			try{
			super.onCreate(savedInstanceState);
			this.tabHeaderIds = tabHeaderIds;	
			// The default font is only replaced when both the name and the path are given.
			if(defaultFontName != null && defaultFontPath != null){
				FontsOverride.setDefaultFont(this, defaultFontName, defaultFontPath);
			}
			mainView = getLayoutInflater().inflate(mainLayoutId,null);
			setContentView(mainView);
			tabHeaderPane = (LinearLayout)findViewById(tabHeaderPaneId);
			tabContentConatiner = (ViewAnimator)findViewById(tabContentPaneId);
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Registered here and unregistered in onDestroy, so changes are only forwarded while
			// the activity exists.
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
			layoutInflater = LayoutInflater.from(this);
			// With add false no tabs exist until addTabs is called.
			if(add){
				addTabs();
			}
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	}

	@Override
	protected void onDestroy() {
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void hideTabWidget(){
		setTabHeaderPaneVisibility(View.GONE);
	}

	public void showTabWidget(){
		setTabHeaderPaneVisibility(View.VISIBLE);
	}

	public void setTabHeaderPaneVisibility(int visibility){
		tabHeaderPane.setVisibility(visibility);
	}

	public int getTabHeaderPaneVisibility(){
		return tabHeaderPane.getVisibility();
	}

	/**
	 * Finds a header by id and makes a tap on it select its tab; if no view has the id,
	 * setOnClickListener throws on the null, which is caught, and null is returned.
	 */
	public View getTabView(int viewId){
		View view = null;
		try{
			view = findViewById(viewId);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onTabTapped(v);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			view = null;
		}
		return view; 
	}

	public abstract AbstractTabRootManager getTabRootManager(LayoutInflater layoutInflater, int tabId, ViewAnimator viewAnimator);

	public void addTabs(){
		try{
		View view;
		// One ViewAnimator is appended per header id, in id order, so header i's content is the
		// pane's child i when the pane starts with no children.
		for(int i = 0 ; i < tabHeaderIds.length ; i++){
			view = getTabView(tabHeaderIds[i]);
			tabHeaderList.add(view);
			ViewAnimator viewAnimator = new ViewAnimator(this);
			ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tabContents.add(viewAnimator);
			tabContentConatiner.addView(viewAnimator, layoutParam);
		}
		// Clears the selected state of every header before the first tab is selected.
		if(tabHeaderList.size() > 0 && tabHeaderList.size() == tabHeaderIds.length){
			for(int i=0;i<tabHeaderList.size();i++){
				tabHeaderList.get(i).setSelected(false);
			}
		}
		// Selects the first tab; with an empty id array get(0) throws, and the exception is only
		// printed.
		onTabTapped(tabHeaderList.get(0));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setCurrentTabIndex(int index){
		setSelectedTab(index);
	}

	public void setSelectedTab(int tabIndex){
		try {
			// Indexes outside the header list are ignored.
			if(tabIndex < tabHeaderList.size() && tabIndex >= 0){
				onTabTapped(tabHeaderList.get(tabIndex));
			}
		} catch (Exception e) {
		}
	}

	private void onTabTapped(View view){
		try{
		View tab;
		ViewAnimator viewAnimator;
		boolean isSelected = true;
		// Every header is visited so the tapped one is selected and all others deselected; e.g.
		// tapping header 2 while tab 0 is shown sets currentSelectedTab to 2, resumes manager 2
		// and displays child 2.
		for(int i = 0; i < tabHeaderList.size() ; i++){
			tab = tabHeaderList.get(i);
			isSelected = view.equals(tab);
			if(isSelected){
				
				//if the tab is already selected, leave it as it is
				if(currentSelectedTab == i){
					continue;
				}
				
				// Shows the content pane again if it was hidden.
				if(tabContentConatiner.getVisibility() == View.GONE){
					tabContentConatiner.setVisibility(View.VISIBLE);
				}
				
				currentSelectedTab = i;
				tab.setSelected(true);
				viewAnimator = null;
				View content = tabContentConatiner.getChildAt(i);
				// The manager is only created and resumed when child i is a ViewAnimator, but the
				// displayed child is switched either way.
				if(content != null && content instanceof ViewAnimator){
					viewAnimator = (ViewAnimator) content;
					showTabContent(i,viewAnimator);
				}
				tabContentConatiner.setDisplayedChild(i);
			}else{
				tab.setSelected(false);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//create the tab root manager on first show, then resume it
	private void showTabContent(int tabIndex, ViewAnimator viewAnimator) {
		try{
		AbstractTabRootManager abstractTabRootManager = null;
		abstractTabRootManager = tabRootManagers.get(tabIndex);
		if(abstractTabRootManager == null){
			// The factory receives the tab's own ViewAnimator, so the manager places its views
			// inside that tab's content.
			abstractTabRootManager = getTabRootManager(layoutInflater, tabIndex, viewAnimator);
			tabRootManagers.put(tabIndex, abstractTabRootManager);
		}
		abstractTabRootManager.onResume();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void startActivityForResult(Intent intent, int requestCode, AbstractViewController avc){
		// The controller is stored by request code so the result is routed back to it once; reusing
		// a code replaces the earlier one.
		avcs.put(requestCode, avc);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try{
		// Only managers already created get the new configuration; tabs never shown have no
		// manager yet.
		for(int i=0;i < tabRootManagers.size();i++){
			tabRootManagers.valueAt(i).onConfigurationChanged(newConfig);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Posted to the UI thread so managers are notified there; they get the activity's stored
		// preferences and the changed key.
		this.runOnUiThread(new Runnable() {
			public void run(){
				try{
				for(int i=0;i < tabRootManagers.size();i++){
					tabRootManagers.valueAt(i).onSharedPreferenceChanged(AbstractTabActivity.this.sharedPreferences,key);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	public void sendBroadcastMessage(String action, String msg){
		try{
		// Only managers already created receive the message.
		for(int i=0;i < tabRootManagers.size();i++){
			tabRootManagers.valueAt(i).broadcastMessageReceived(action, msg);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
		AbstractViewController avc = avcs.get(requestCode);
		// The entry is removed before dispatch, so each registration handles at most one result;
		// codes with no registered controller go to the superclass.
		avcs.remove(requestCode);
		if(avc != null){
			avc.onActivityResult(requestCode, resultCode, data);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
	
	@Override
	public void onBackPressed() {
		try{
		AbstractTabRootManager currrentTabRootManager;
		// With no tab shown the index is -1, get returns null and the activity finishes; otherwise
		// the manager returning true from onBackPressed keeps the activity open.
		currrentTabRootManager = tabRootManagers.get(currentSelectedTab); 
		if(currrentTabRootManager == null || !currrentTabRootManager.onBackPressed()){
			finish();
		}
		}catch(Exception e){
			e.printStackTrace();
		} 
	}
	
	
}
