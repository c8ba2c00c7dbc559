/*
 * Listener told which error code the user acknowledged in a dialog.
 */
package com.evvevik.accountopen.callback;

public interface ErrorCallback {

	void onErrorSelected(int error);
}
