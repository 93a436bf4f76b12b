// Stand-in for Play Core's ReviewManager: the store's review service. A review flow can always be
// requested, and launching it completes at once without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
	private final Context context;

	ReviewManager(Context context) {
		this.context = context;
	}

	public Task<ReviewInfo> requestReviewFlow() {
		return new Task<ReviewInfo>(new ReviewInfo(context.getPackageName()), null);
	}

	/**
	 * Ignores activity and reviewInfo.
	 */
	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		return new Task<Void>(null, null);
	}
}
