/*
 * Lets the user draw a signature and pass it on for preview. The yes button takes the drawing as
 * bytes from the signature view and stores them as photo data in the shared AccountDraft. It then
 * opens DocumentPreviewPageActivity with upload type 6 in the intent. The back button returns to
 * FormIndexPageActivity instead. Both buttons start the next screen and then finish this one, so
 * it does not stay on the back stack. The layout is set before super.onCreate, and initContent
 * looks up the views.
 */
package com.evvevik.accountopen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evvevik.accountopen.AccountOpenActivity;
import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.data.DocLookup;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.view.SignatureCaptureAreaView;

public class SignatureCapturePageActivity extends AccountOpenActivity implements View.OnClickListener {

	private ImageView logoView = null;
	private Button backButton = null;
	private Button captureButton = null;
	
	private SignatureCaptureAreaView signatureView = null;
	
	private boolean returnToIndex = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		this.setContentView(AppResources.LayoutRes.activity_signature_capture);

        super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initContent() {
		//init UI component
		this.logoView = (ImageView) findViewById(AppResources.IdRes.layout_action_bar_logo);
		try {
			this.logoView.setImageResource(DocLookup.bannerRes.get(LocaleManager.getInstance().getLanguage()));
		} catch(Exception e) {
			this.logoView.setImageResource(android.R.color.transparent);
		}
		
		this.backButton = (Button) findViewById(AppResources.IdRes.layout_action_bar_btn_back);
		// One listener serves both buttons; onClick tells them apart by comparing the clicked
		// view.
		this.backButton.setOnClickListener(this);
		
		this.captureButton = (Button) findViewById(AppResources.IdRes.activity_signature_capture_btn_capture);
		// The label is set from a string resource id, so it follows the app's language resources.
		this.captureButton.setText(AppResources.StringRes.btn_yes);
		this.captureButton.setOnClickListener(this);
		
		this.signatureView = (SignatureCaptureAreaView) findViewById(AppResources.IdRes.v_signature);
	}

	@Override
	public void onErrorSelected(int errorCode) {
		
	}

	@Override
	public void onConfirm() {
		finish();
	}

	@Override
	public void onClick(View v) {
		
		if (v.equals(this.backButton)) {
			Intent intent = new Intent();
			intent.setClass(this, FormIndexPageActivity.class);
			startActivity(intent);
			finish();
		} else if (v.equals(this.captureButton)) {
			
			// The bytes travel through the AccountDraft singleton rather than through the intent,
			// which only carries the upload type.
			byte[] signatureByteArray = this.signatureView.getSignatureByteArray();
			AccountDraft.getInstance().setPhotoData(signatureByteArray);
			
			Intent intent = new Intent();
			intent.setClass(this, DocumentPreviewPageActivity.class);
			// upload type 6: signature
			intent.putExtra("upload_type", 6);
			startActivity(intent);
			finish();
		}
	}
	
	public void onResume() {
		super.onResume();
		
		if (this.returnToIndex) {
			Intent intent = new Intent();
			intent.setClass(this, FormIndexPageActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
