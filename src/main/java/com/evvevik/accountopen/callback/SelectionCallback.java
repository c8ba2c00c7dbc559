package com.evvevik.accountopen.callback;

/**
 * The position is boxed, so a null value can be passed.
 */
public interface SelectionCallback {
	
	void onSelected(Integer position);
}
