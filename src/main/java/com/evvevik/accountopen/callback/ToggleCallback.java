package com.evvevik.accountopen.callback;

/**
 * Listener for the result of a status check and an SSL failure.
 */
public interface ToggleCallback {

	void onStatusChecked(boolean success);
	void onSslError();
}
