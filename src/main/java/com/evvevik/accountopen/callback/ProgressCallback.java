package com.evvevik.accountopen.callback;

/**
 * Listener for size, toggle, item removal and finish events.
 */
public interface ProgressCallback {

	void onSizeChanged(int width, int height);
	void onToggled(int left, boolean ltr);
	void onItemRemoved(int id);
	void onFinished();
}
