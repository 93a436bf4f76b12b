// Stand-in for Play Core's (1.x) OnCompleteListener: told when a Task has completed.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
	void onComplete(Task<ResultT> task);
}
