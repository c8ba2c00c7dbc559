/*
 * Shows the photo held in AccountDraft and lets the user retake it or upload it. On confirm, an
 * ImageUploadTask sends the bytes to the URL for the upload type along with the draft's email and
 * phone number. The task's progress reaches this page through the DocumentCallback methods, which
 * drive one ProgressDialog. A 200 result moves on to the next page. onPause cancels the upload,
 * closes the dialog and clears the draft's photo data, and any later onResume sends the user to
 * FormIndexPageActivity.
 */
package com.evvevik.accountopen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.accountopen.AccountOpenActivity;
import com.evvevik.accountopen.R;
import com.evvevik.accountopen.data.DocLookup;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.callback.DocumentCallback;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.AppConfig;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.upload.ImageUploadTask;

public class DocumentPreviewPageActivity extends AccountOpenActivity implements View.OnClickListener, DocumentCallback{

	private ImageView logoImage = null;
	private Button cancelButton = null;
	private Button confirmButton = null;
	private TextView messageText = null;
	private ImageView previewImage = null;
	
	private String filePath = null;
	private int uploadPage = -1;
	private int uploadType = -1;
	
	private Bitmap previewBitmap = null;
	/**
	 * A local reference to the draft's photo, so it still points at the picture after onPause
	 * clears AccountDraft.
	 */
	private byte[] pictureBytes = null;
	
	private ProgressDialog uploadProgressDialog = null;
	
	/**
	 * Set on the first onResume; any later resume navigates away instead of reloading.
	 */
	private boolean resumed = false;
	
	private ImageUploadTask uploadTask = null;
	
	@Override
	public void onErrorSelected(int code) {
		switch(code) {
		// 10001 is shown for negative upload results and leads back to LandingPageActivity.
		case 10000:
			finish();
			
			break;
		case 10001:
			Intent intent = new Intent();
	        intent.setClass(this, LandingPageActivity.class);
			startActivity(intent);
			finish();
			
			break;
		}
	}

	@Override
	public void onUploadProgressChanged(final int progress) {
		
		// No dialog is shown while the page is finishing, since the window is going away.
		if (!isFinishing()) {
			String message = null;
			if (uploadType == 0) {
				message = getResources().getString(R.string.document_preview_identity_uploading) + ": " + progress + "%";
			}
			else if (uploadType == 2) {
				message = getResources().getString(R.string.document_preview_identity_back_uploading) + ": " + progress + "%";
			}
			else if (uploadType == 6) {
				message = getResources().getString(R.string.signature_preview_uploading) + ": " + progress + "%";
			}
			else {
				message = getResources().getString(R.string.document_preview_address_uploading) + ": " + progress + "%";
			}
			
			// The first progress call creates an indeterminate dialog; later calls only change its
			// text.
			if (uploadProgressDialog == null) {
				uploadProgressDialog = ProgressDialog.show(this, null, message, true);
			}
			else {
				uploadProgressDialog.setMessage(message);
			}
		}
	}
	
	@Override
	public void onUploadFinished(int result) {
		
		if (uploadProgressDialog != null && !isFinishing()) {
			uploadProgressDialog.dismiss();
			uploadProgressDialog = null;
		}
		
		// 200 means success, a negative result leads to error 10001, and any other code to 10005.
		if (result == 200) {
			Intent intent = new Intent();
			
			// A signature (type 6) goes on to the form index; documents return to the upload list
			// for their page.
			if (uploadType == 6) {
				intent.setClass(activity, FormIndexPageActivity.class);
			}
			else {
				intent.setClass(activity, FileUploadPageListViewActivity.class);
		        intent.putExtra("upload_page", uploadPage);
			}
			startActivity(intent);
			finish();
		}
		else if (result < 0) {
			showErrorDialog(10001);
		}
		else {
			showErrorDialog(10005);
		}
	}

	@Override
	protected void initContent() {
		logoImage = (ImageView) findViewById(R.id.layout_action_bar_logo);
		
		try {
			logoImage.setImageResource(DocLookup.bannerRes.get(LocaleManager.getInstance().getLanguage()));
		} catch (Exception e) {
			logoImage.setImageResource(android.R.color.transparent);
		}
		
		cancelButton = (Button) findViewById(R.id.layout_action_bar_confirm_btn_cross);
		cancelButton.setOnClickListener(this);
		
		confirmButton = (Button) findViewById(R.id.layout_action_bar_confirm_btn_tick);
		confirmButton.setOnClickListener(this);
		
		messageText = (TextView) findViewById(R.id.activity_document_preview_message);
		previewImage = (ImageView) findViewById(R.id.activity_document_preview_img);
	}
	
	@Override
	public void onConfirm() {
		finish();
	}

	@Override
	public void onUploadStarted() {
		
		if (!isFinishing()) {
			String message = null;
			if (uploadType == 0) {
				message = getResources().getString(R.string.document_preview_identity_uploading) + ": " + 0 + "%";
			}
			else if (uploadType == 2) {
				message = getResources().getString(R.string.document_preview_identity_back_uploading) + ": " + 0 + "%";
			}
			else if (uploadType == 6) {
				message = getResources().getString(R.string.signature_preview_uploading) + ": " + 0 + "%";
			}
			else {
				message = getResources().getString(R.string.document_preview_address_uploading) + ": " + 0 + "%";
			}
			
			// Unlike onUploadProgressChanged, an existing dialog is only updated while it is
			// showing.
			if (uploadProgressDialog == null) {
				uploadProgressDialog = ProgressDialog.show(this, null, message, true);
			}
			else if (uploadProgressDialog.isShowing()) {
				uploadProgressDialog.setMessage(message);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == cancelButton) {
			Intent intent = new Intent();
			
			// Retake returns a signature to signature capture and documents to document capture;
			// both receive the upload type.
			if (uploadType == 6) {
				intent.setClass(activity, SignatureCapturePageActivity.class);
			}
			else {
				intent.setClass(activity, DocumentCapturePageActivity.class);
		        intent.putExtra("upload_page", uploadPage);
			}
			intent.putExtra("upload_type", uploadType);
			startActivity(intent);
			finish();
		}
		else if (view == confirmButton) {
			// The receiver registered here is unregistered in onPause.
			registerNetworkReceiver();
			
			uploadTask = new ImageUploadTask(this, this);
			// Each type 0 to 6 has its own URL; any other value matches no branch, and nothing is
			// executed.
			if (uploadType == 0) {
				uploadTask.execute(UploadUrls.AJ_UPLOAD_PHOTO_HKID_FRONT,
						pictureBytes,
						AccountDraft.getInstance().getEmail(),
						AccountDraft.getInstance().getPhoneNo());
			}
			else if (uploadType == 2) {
				uploadTask.execute(UploadUrls.AJ_UPLOAD_PHOTO_HKID_BACK,
						pictureBytes,
						AccountDraft.getInstance().getEmail(),
						AccountDraft.getInstance().getPhoneNo());
			}
			else if (uploadType == 1) {
				uploadTask.execute(UploadUrls.AJ_UPLOAD_PHOTO_ADDRESS_PROOF,
						pictureBytes,
						AccountDraft.getInstance().getEmail(),
						AccountDraft.getInstance().getPhoneNo());
			}
			else if (uploadType == 3) {
				uploadTask.execute(UploadUrls.AJ_UPLOAD_PHOTO_PASSPORT,
						pictureBytes,
						AccountDraft.getInstance().getEmail(),
						AccountDraft.getInstance().getPhoneNo());
			}
			else if (uploadType == 4) {
				uploadTask.execute(UploadUrls.AJ_UPLOAD_PHOTO_CSN,
						pictureBytes,
						AccountDraft.getInstance().getEmail(),
						AccountDraft.getInstance().getPhoneNo());
			}
			else if (uploadType == 5) {
				uploadTask.execute(UploadUrls.AJ_UPLOAD_PHOTO_SSN,
						pictureBytes,
						AccountDraft.getInstance().getEmail(),
						AccountDraft.getInstance().getPhoneNo());
			}
			else if (uploadType == 6) {
				uploadTask.execute(UploadUrls.AJ_UPLOAD_PHOTO_SIGNATURE,
						pictureBytes,
						AccountDraft.getInstance().getEmail(),
						AccountDraft.getInstance().getPhoneNo());
			}
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_document_preview);
		
		// The layout is set before super.onCreate, as in the capture page.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		
		// Both the AsyncTask and the task's own upload are cancelled, so no callback should open a
		// dialog or navigate after the pause.
		if (uploadTask != null) {
			uploadTask.cancel(true);
			uploadTask.cancelUpload();
			uploadTask = null;
		}
		
		if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
			uploadProgressDialog.dismiss();
			uploadProgressDialog = null;
		}
		
		// The photo is dropped from the draft, so it does not linger after this page.
		AccountDraft.getInstance().setPhotoData(null);
		
		unregisterNetworkReceiver();
		
		super.onPause();
	}

	@Override
	public void onResume() {
		if (resumed) {
			Intent intent = new Intent();
	        intent.setClass(this, FormIndexPageActivity.class);
	        startActivity(intent);
	        finish();
		}
		else {
			resumed = true;
			
			// Extras are read on the first resume; a missing upload_type gives -1, which matches
			// no upload branch.
			filePath = getIntent().getStringExtra("path");
			uploadType = getIntent().getIntExtra("upload_type", -1);
			uploadPage = getIntent().getIntExtra("upload_page", AppConfig.getInstance().getCategories().get(0).getCode());
			
			// Show the captured picture
			pictureBytes = AccountDraft.getInstance().getPhotoData();
			// The photo data is null when the capture ran out of memory, and then no image is set.
			if (pictureBytes != null) {
				previewBitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
				previewImage.setImageBitmap(previewBitmap);
			}
			
			if (uploadType == 6) {
				messageText.setText(R.string.signature_preview_message);
			}
			else {
				messageText.setText(R.string.document_preview_message);
			}
		}
		
		// super.onResume runs after this page's own work, including the case that finishes.
		super.onResume();
	}
}
