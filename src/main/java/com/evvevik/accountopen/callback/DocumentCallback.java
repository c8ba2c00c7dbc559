package com.evvevik.accountopen.callback;

/**
 * Listener for the start, the result and the progress of an upload.
 */
public interface DocumentCallback {

	void onUploadStarted();
	void onUploadFinished(int statusCode);
	void onUploadProgressChanged(int percent);
}
