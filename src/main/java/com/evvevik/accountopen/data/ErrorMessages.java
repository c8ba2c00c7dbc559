/*
 * Fills one static table at class load, keying integer error codes 10000 through 10008 to string
 * resource ids; ErrorDialog looks up its message text here by the code it is given.
 */
package com.evvevik.accountopen.data;

import com.evvevik.accountopen.AppResources;

import java.util.HashMap;

/**
 * Maps error codes to string resource ids. get returns null for any unlisted code.
 */
public class ErrorMessages {
	
	/**
	 * Public and mutable, so entries put or removed elsewhere change what ErrorDialog can display.
	 */
	public static final HashMap<Integer, Integer> errorMessages = new HashMap<Integer, Integer>();
	
	static {
		
		errorMessages.put(10000, AppResources.StringRes.dialog_error_no_network);
		errorMessages.put(10001, AppResources.StringRes.dialog_error_server);
		errorMessages.put(10002, AppResources.StringRes.dialog_error_webview);
		errorMessages.put(10003, AppResources.StringRes.dialog_error_no_camera);
		errorMessages.put(10004, AppResources.StringRes.dialog_error_no_front_camera);
		
		errorMessages.put(10005, AppResources.StringRes.dialog_error_upload_fail);
		errorMessages.put(10006, AppResources.StringRes.dialog_error_delete_fail);
		errorMessages.put(10007, AppResources.StringRes.dialog_error_video);
		errorMessages.put(10008, AppResources.StringRes.dialog_error_document_not_upload);
	}
}
