package com.evvevik.accountopen.callback;

/**
 * Listener for the progress, the end and the start of a download, and an SSL failure.
 */
public interface ProgressCallback {

	void onDownloadProgress(int slot, int percent);
	void onDownloadFinished(int slot, boolean success);
	void onDownloadStarted(int slot);
	void onSslError();
}
