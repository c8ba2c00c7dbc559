package com.evvevik.accountopen.callback;

/**
 * The callback interface to notify the caller when the user confirms quitting
 */
public interface QuitCallback {

	/**
	 * Called by ConfirmQuitDialog on OK, just before it dismisses.
	 */
	void onConfirm();
}
