/*
 * Non-cancelable dialog that shows the message for one error code and, when OK is tapped, passes
 * that same code back to the ErrorCallback and dismisses.
 */
package com.evvevik.accountopen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.callback.ErrorCallback;
import com.evvevik.accountopen.data.ErrorMessages;

public class ErrorDialog extends Dialog implements View.OnClickListener {

	private Button okButton = null;
	private ErrorCallback listener = null;
	/**
	 * Kept so onClick can report which error was acknowledged.
	 */
	private int errorCode = -1;
	
	public ErrorDialog(Context context, ErrorCallback listener, int errorCode) {

		super(context, android.R.style.Theme_Holo_Dialog);
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.LayoutRes.dialog_error);
		
		this.listener = listener;
		this.errorCode = errorCode;
		
		okButton = (Button) findViewById(AppResources.IdRes.btn_ok);
		okButton.setOnClickListener(this);
		
		TextView errorTextView = (TextView) findViewById(AppResources.IdRes.tv_title);
		// Looks up the resource id in ErrorMessages and unboxes it; a code with no entry gives
		// null, and intValue then throws NullPointerException during construction.
		errorTextView.setText(ErrorMessages.errorMessages.get(errorCode).intValue());
	}
	
	@Override
	public void onClick(View button) {
		
		if(button.equals(okButton)) {
			
			if(listener != null) {
				
				listener.onErrorSelected(errorCode);
			}
			dismiss();
		}
	}
}
