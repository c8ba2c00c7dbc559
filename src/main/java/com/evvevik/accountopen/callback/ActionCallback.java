package com.evvevik.accountopen.callback;

/**
 * Listener for a download start, an upload request and a delete request.
 */
public interface ActionCallback {

	void onStarted();
	void onUploadRequested(int uploadType);
	void onDeleteRequested();
}
