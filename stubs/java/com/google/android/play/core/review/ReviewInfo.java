// Stand-in for Play Core's ReviewInfo: the token of one review flow, for the app's package.
package com.google.android.play.core.review;

public final class ReviewInfo {
	private final String packageName;

	ReviewInfo(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		return "ReviewInfo{" + packageName + "}";
	}
}
