// Stand-in for the ViewFlow library's TitleProvider: gives the title a TitleFlowIndicator shows for
// a position of the flow.
package org.taptwo.android.widget;

public interface TitleProvider {
	String getTitle(int position);
}
