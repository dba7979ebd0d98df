/*
 * Callbacks that the extra footer panel calls when its keyboard, microphone or cloud button is
 * tapped.
 */
package com.belnetia.teamin.view;

public interface CommunicationFooterExtraListener {
	public void onMikeAction();
	public void onKeyBoardAction();
	void handleCloudAction();
}
