/*
 * Receives the usage tag of a dismissed guide, as DragGuideView reports it.
 */
package com.dravidor.guide;

public interface OnGuidePerformedListener {

	void onPerformed(String tag);

}
