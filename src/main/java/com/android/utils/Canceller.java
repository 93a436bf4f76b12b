/*
 * One-way flag: once cancel() sets it, isCanclled() reports true from then on.
 */
package com.android.utils;

public class Canceller {
	private boolean cancelled = false;
	public void cancel(){
		cancelled = true;
	}
	public boolean isCanclled(){
		return cancelled;
	}
}
