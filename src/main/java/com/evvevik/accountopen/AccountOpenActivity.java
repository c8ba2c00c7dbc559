/*
 * A base activity for the app's screens. On creation it applies the language saved in preferences,
 * fills the shared `activity` and `handler` fields and then calls the subclass's `initContent`. It
 * manages a loading dialog held in a static field, so while one is up `showLoading` shows no
 * other, even from another instance. It also manages one error dialog per instance and an optional
 * connectivity receiver that shows error type 10000 when the network drops. `onPause` tears all
 * three down, so a subclass that wants network alerts must call `registerNetworkReceiver` again
 * after resuming.
 */
package com.evvevik.accountopen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.evvevik.accountopen.callback.ErrorCallback;
import com.evvevik.accountopen.callback.QuitCallback;
import com.evvevik.accountopen.data.StringHolder;
import com.evvevik.accountopen.dialog.ConfirmQuitDialog;
import com.evvevik.accountopen.dialog.ErrorDialog;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.manager.PrefsManager;

public abstract class AccountOpenActivity extends Activity implements QuitCallback, ErrorCallback {
	
	// Static
	private static ProgressDialog progressDialog = null;
	
	// Non static
	private NetworkChangeReceiver networkReceiver = null;
	private ErrorDialog messageDialog = null;
	
	protected Activity activity = null;
	protected Handler handler = null;
	/**
	 * Set when an error dialog is shown and reset only in `onResume`; `hideMessageDialog` does not
	 * clear it.
	 */
	protected boolean dialogShowing = false;
	
	public synchronized void showLoading() {
		// A finishing activity gets no dialog, and a non-null field means one is already up, so
		// repeated calls show a single spinner.
		if (!isFinishing() && progressDialog == null) {
			try {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(AppResources.StringRes.dialog_loading));
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void showErrorDialog(int type) {
		try {
			if (!isFinishing()) {
				// Dismisses any earlier error dialog first, so this activity never stacks two.
				hideMessageDialog();
				dialogShowing = true;
				// This activity is passed twice: as the dialog's context and as the ErrorCallback
				// it reports to.
				messageDialog = new ErrorDialog(this, this, type);
				messageDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public synchronized void hideMessageDialog() {
		if (messageDialog != null) {			
			messageDialog.dismiss();
			messageDialog = null;
		}
	}
	
	public boolean isNetworkAvailable() {
		// Reads the `activity` field, which is set in `onCreate`, so this must not run before
		// `onCreate`.
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting also counts as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	protected void registerNetworkReceiver() {
		// The null check keeps repeated calls from registering a second receiver.
		if (networkReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			networkReceiver = new NetworkChangeReceiver();
			registerReceiver(networkReceiver, filter);			
		}
	}
	
	protected void unregisterNetworkReceiver() {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so the null check makes this call harmless when nothing was registered.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}
	
	protected abstract void initContent();
	
	@Override
	public void onBackPressed() {
		// This activity is passed as the QuitCallback that the dialog reports the user's choice
		// to.
		ConfirmQuitDialog dialog = new ConfirmQuitDialog(this, this);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Apply the saved app language (default 2)
		int lang = PrefsManager.getInstance().getInt(this, StringHolder.value, "SharePreferenceKey.KEY_APP_LANG", 2);
		// The language is applied before `initContent`, so content built there uses it.
		LocaleManager.getInstance().setLanguage(this, lang);
		
		activity = this;
		handler = new Handler();
		
		// Runs last so the subclass can already rely on `activity` and `handler`.
		initContent();
	}
	
	@Override
	public void onPause() {
		hideLoading();
		hideMessageDialog();
		unregisterNetworkReceiver();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		dialogShowing = false;
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private class NetworkChangeReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isNetworkAvailable()) {
				// The type code is handed unchanged to ErrorDialog, which decides what to show for
				// it.
				showErrorDialog(10000);
			}
		}
		
	}
	
}
