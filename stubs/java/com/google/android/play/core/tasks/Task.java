// Stand-in for Play Core's (1.x) Task: a task made complete, with a result or an exception.
// Listeners added to it are called on the main looper, as the real ones are.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
	private final ResultT result;
	private final Exception exception;

	/** A completed task: successful when exception is null. */
	public Task(ResultT result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public ResultT getResult() {
		if (exception != null) {
			// This throws a plain RuntimeException, where Play Core throws
			// RuntimeExecutionException.
			throw new RuntimeException(exception);
		}
		return result;
	}

	public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
