package com.evvevik.accountopen.callback;

/**
 * Listener for boolean status changes and a finish event.
 */
public interface ToggleCallback {

	void onCheckedChanged2(boolean status);
	void onFinished();
}
