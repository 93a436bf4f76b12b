// Stand-in for the ViewFlow library's TitleFlowIndicator: a TextView that shows the title of the
// ViewFlow's current position, taken from its TitleProvider.
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TitleFlowIndicator extends TextView {
	private TitleProvider titleProvider;

	public TitleFlowIndicator(Context context) {
		super(context);
	}

	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleProvider(TitleProvider provider) {
		titleProvider = provider;
	}

	/** Called by the ViewFlow whenever its position is set or its data changes. */
	void show(int position) {
		setText(titleProvider == null ? null : titleProvider.getTitle(position));
	}
}
