package com.evvevik.accountopen.callback;

/**
 * Listener for cancel, document selection and page change events.
 */
public interface DocumentCallback {

	void onCancelled();
	void onDocumentSelected(int nRes);
	void onPageChanged(int nPage);
}
