/*
 * Downloads an image from a URL, decodes it into a Bitmap, stores it in the AccountDraft singleton
 * under a document type chosen by slotIndex, and shows it in the given ImageView. AsyncTask sets
 * the order: onPreExecute acquires a partial wake lock and reports onDownloadStarted,
 * doInBackground runs downloadBitmap with params[0] as the URL, and onPostExecute passes the
 * bitmap to showBitmap. The wakeLock field links onPreExecute to showBitmap, so the task must be
 * started through execute for the release to find a held lock.
 */
package com.evvevik.accountopen.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.ImageView;

import com.evvevik.accountopen.data.DocType;
import com.evvevik.accountopen.callback.ProgressCallback;
import com.evvevik.accountopen.manager.AccountDraft;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

public class ImageDownloadTask extends AsyncTask<Object, Integer, Bitmap> {
	private Context context = null;
	private int slotIndex = -1;
	private ImageView imageView = null;
	private ProgressCallback listener = null;
	
    private PowerManager.WakeLock wakeLock;
    
	private final Pattern hostNotVerifiedPattern = Pattern.compile("Hostname '(.+)' was not verified");
	
	public ImageDownloadTask(Context context, int slotIndex, ImageView iv, ProgressCallback listener)
	{
		this.context = context;
		this.slotIndex = slotIndex;
		this.imageView = iv;
		this.listener = listener;
	}
	
	/**
	 * Progress goes through updateProgress directly, not publishProgress, so
	 * listener.onDownloadProgress is called on the worker thread here.
	 */
	protected Bitmap downloadBitmap(Object... params) 
	{
		Bitmap output = null;
		
		String url = (String)params[0];
		URL imageUrl = null;
		updateProgress(0);
		
		try {

			  imageUrl = new URL(url);
			  
			  HttpURLConnection connection = (HttpURLConnection)imageUrl.openConnection();
			  
			  // Returns -1 when the server sends no Content-Length; then only the initial 0
			  // progress is reported.
			  int fileLength = connection.getContentLength();
			  
			  InputStream in = connection.getInputStream();
			  
			  // Allocate a temp buffer
			  ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
			  
			  // Each read takes at most 8 MiB, and the whole image still accumulates in
			  // tempBuffer.
			  byte[] readBuffer = new byte[8*1024*1024];
			  
	          int bytesRead = 0;
	          int totalBytesRead = 0;
	          while ((bytesRead = in.read(readBuffer))!=-1) {
	              tempBuffer.write(readBuffer, 0, bytesRead); // Write the bytes to the buffer
	              totalBytesRead += bytesRead;
	              // For a 2,000,000-byte file after 500,000 bytes: 500,000 * 100 / 2,000,000 = 25.
	              // The long math keeps totals above 21,474,836 bytes from overflowing int when
	              // multiplied by 100, and the cap holds progress at 100 if more bytes arrive than
	              // announced.
	              if (fileLength > 0)
	            	  updateProgress((int)Math.min(100L, ((long)totalBytesRead * 100L) / fileLength));
	          }
	          
	          // Construct the bitmap from the resulting byte array
	          byte[] imageBytes = tempBuffer.toByteArray();
	          // decodeByteArray returns null for bytes it cannot decode, such as an empty body;
	          // that null is stored below and reported as a failed load.
	          output = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	          
	          // Slot 0 maps to IDENTITY_FRONT, 2 to IDENTITY_BACK and 1 to RES_ADD; an index
	          // outside 0 to 5 stores nothing, but the bitmap is still returned and shown.
	          if (slotIndex == 0)
	        	  AccountDraft.getInstance().setDocumentBitmap(DocType.IDENTITY_FRONT, output);
	          else if (slotIndex == 2)
	        	  AccountDraft.getInstance().setDocumentBitmap(DocType.IDENTITY_BACK, output);
	          else if (slotIndex == 1)
	        	  AccountDraft.getInstance().setDocumentBitmap(DocType.RES_ADD, output);
	          else if (slotIndex == 3)
	        	  AccountDraft.getInstance().setDocumentBitmap(DocType.PERM_ADD, output);
	          else if (slotIndex == 4)
	        	  AccountDraft.getInstance().setDocumentBitmap(DocType.WORK_ADD, output);
	          else if (slotIndex == 5)
	        	  AccountDraft.getInstance().setDocumentBitmap(DocType.OTHER_ADD, output);
	          
		}   catch (SSLHandshakeException sslhe){
			sslhe.printStackTrace();
			// output stays null, so onPostExecute still reports the slot as not loaded after
			// onSslError.
			listener.onSslError();
		}
		catch (MalformedURLException mue){
			// MalformedURLException is an IOException subclass caught first, so a bad URL only
			// logs and yields null, without onSslError.
			mue.printStackTrace();
		} catch (IOException ex) {
			// The stack trace text includes wrapped causes, so the pattern also matches a hostname
			// failure raised deeper down.
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			Matcher errorMatcher = hostNotVerifiedPattern.matcher(exceptionAsString);
			
			// Only a hostname verification failure is treated
			// as an SSL handshake problem
			if (errorMatcher.find())
			{
				listener.onSslError();
			}    	  
		}
		
		return output;
    }
	
	/**
	 * The wake lock from onPreExecute is released first on every path. A null bitmap reports
	 * onDownloadFinished(slotIndex, false).
	 */
	protected void showBitmap(Bitmap bitmap){
		wakeLock.release();
		
		if (bitmap != null)
		{
			imageView.setVisibility(ImageView.VISIBLE);
			imageView.setImageBitmap(bitmap);
			
			listener.onDownloadFinished(slotIndex, true);
		}
		else
		{
			listener.onDownloadFinished(slotIndex, false);
		}
    }
	
	protected void updateProgress(Integer... progress)
	{
		// AsyncTask's default onProgressUpdate does nothing; progress[0] is a percentage from 0 to
		// 100.
		super.onProgressUpdate(progress);
		listener.onDownloadProgress(slotIndex, progress[0]);
	}
	
	@Override
	protected Bitmap doInBackground(Object... params) {
		return downloadBitmap(params);
	}
	
	protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }
	
	protected void onPreExecute() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off; it is tagged
        // with the class name.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        wakeLock.acquire();
        listener.onDownloadStarted(slotIndex);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		updateProgress(progress);
	}


}
