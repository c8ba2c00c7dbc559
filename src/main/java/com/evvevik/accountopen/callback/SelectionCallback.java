package com.evvevik.accountopen.callback;

/**
 * The status code is boxed, so a null value can be passed.
 */
public interface SelectionCallback {
	
	void onDeleteFinished(Integer statusCode);
}
