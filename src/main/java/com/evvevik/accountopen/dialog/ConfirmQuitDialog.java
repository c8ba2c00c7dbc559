/*
 * Modal, non-cancelable quit confirmation on a Holo dialog theme: the constructor inflates the
 * layout and routes both buttons to this class's onClick, and only the OK button notifies the
 * QuitCallback before dismissing. show centers the window and sizes its height to content before
 * displaying.
 */
package com.evvevik.accountopen.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.callback.QuitCallback;

@SuppressLint("ResourceAsColor")
public class ConfirmQuitDialog extends Dialog implements View.OnClickListener {

	private Button okButton = null;
	private Button cancelButton = null;
	
	private QuitCallback quitListener = null;
	
	public ConfirmQuitDialog(Context context, QuitCallback quitListener) {

		super(context, android.R.style.Theme_Holo_Dialog);
		setCancelable(false);
		// requestWindowFeature must come before setContentView, since Android throws when a
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.LayoutRes.dialog_confirm_quit);
		
		this.quitListener = quitListener;
		
		okButton = (Button) findViewById(AppResources.IdRes.btn_ok);
		okButton.setOnClickListener(this);
		
		cancelButton = (Button) findViewById(AppResources.IdRes.btn_cancel);
		cancelButton.setOnClickListener(this);
	}
	
	/**
	 * A null title leaves the layout's own text in place.
	 */
	public void showTitle(String title) {
		
		if(title != null) {
			
			TextView titleTextView = (TextView) findViewById(AppResources.IdRes.tv_title);
			titleTextView.setText(title);
		}
	}
	
	@Override
	public void onClick(View button) {
		
		if(button.equals(okButton)) {
			
			if(quitListener != null) {
				
				// The callback runs before dismiss, so it fires while the dialog is still showing.
				quitListener.onConfirm();
			}
			dismiss();
		
		} else if(button.equals(cancelButton)) {
			
			dismiss();
		}
	}
	
	@Override
	public void show() {
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		
		super.show();
	}
}
