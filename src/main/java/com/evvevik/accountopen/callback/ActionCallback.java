package com.evvevik.accountopen.callback;

/**
 * Listener for start, item-added and stop events.
 */
public interface ActionCallback {

	void onStarted();
	void onItemAdded(int size);
	void onStopped();
}
