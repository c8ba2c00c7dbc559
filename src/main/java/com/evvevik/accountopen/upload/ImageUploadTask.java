/*
 * Uploads in-memory JPEG bytes together with an email address and phone number in one multipart
 * POST, with params ordered as URL, bytes, email, phone. doInBackground calls uploadInBackground,
 * which calls uploadImage; progress values from ProgressHttpEntity pass through publishProgress,
 * onProgressUpdate and onUploadProgress, and the status passes through onPostExecute to
 * onUploadComplete. The httpPost field is shared between the worker thread and cancelUpload, which
 * can abort the running request from another thread, and the wakeLock field ties onPreExecute to
 * onUploadComplete.
 */
package com.evvevik.accountopen.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.evvevik.accountopen.callback.DocumentCallback;
import com.evvevik.accountopen.http.ProgressHttpEntity;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Uploads JPEG bytes with email and phone as multipart. onUploadFinished gets the HTTP status,
 * -1 on a handshake or hostname failure, or 0 otherwise. onUploadProgressChanged gets the upload progress.
 */
public class ImageUploadTask extends AsyncTask<Object, Integer, Integer> {
	private DocumentCallback callback = null;
	/**
	 * Built once for the class and shared by every task; it tags the file part as image/jpeg.
	 */
	private static final ContentType jpegContentType = ContentType.create("image/jpeg", Charset.forName("UTF8"));
	/**
	 * Written by the worker thread in uploadImage and read or cleared by cancelUpload; volatile
	 * makes the newest value visible across threads.
	 */
	private volatile HttpPost httpPost = null;
	
	private final Pattern hostNotVerifiedPattern = Pattern.compile("Hostname '(.+)' was not verified");
	
	private PowerManager.WakeLock wakeLock;
	private Context context = null;
	
	public ImageUploadTask(Context context, DocumentCallback callback)
	{
		this.callback = callback;
		this.context = context;
	}
	
	private Integer uploadImage(String url, byte[] fileBytes, String email, String phone)
	{
		  // Forwarded through publishProgress so that onUploadProgressChanged runs on the UI thread.
		  ProgressHttpEntity.ProgressListener listener = new ProgressHttpEntity.ProgressListener() { 
			        @Override
			        public void onProgress(int progress) { 
			        publishProgress(progress); 
			        }
			   };

		Integer statusCode = 0;
		try
		{
			  HttpClient httpclient = new DefaultHttpClient();
			  httpPost = new HttpPost(url);
			  
			  MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
			  reqEntity.setBoundary(UUID.randomUUID().toString());
			  reqEntity.addTextBody("email", email, ContentType.MULTIPART_FORM_DATA);
			  reqEntity.addTextBody("phone_no", phone, ContentType.MULTIPART_FORM_DATA);
			  // The part name is my_file, and the file name is a fresh UUID plus .jpg for each
			  // upload.
			  reqEntity.addBinaryBody("my_file", fileBytes, jpegContentType, UUID.randomUUID().toString() + ".jpg");
			  
		      // Wrapping the built entity lets progress be reported while execute streams the
		      // body.
		      ProgressHttpEntity entity = new ProgressHttpEntity(reqEntity.build(), listener);
		      httpPost.setEntity(entity);
			  
			  // Blocks until the response arrives; an abort from cancelUpload makes it fail with
			  // an IOException, which leaves statusCode at 0 unless the hostname text matches.
			  HttpResponse response = httpclient.execute(httpPost);
			  statusCode = response.getStatusLine().getStatusCode();
			  HttpEntity resEntity = response.getEntity();
			  
			  if (resEntity != null) {
			    resEntity.consumeContent();
			  }
			  
			  httpclient.getConnectionManager().shutdown();
		}
		catch (SSLHandshakeException sslhe)
		{
			sslhe.printStackTrace();
			statusCode = -1;
		}
		catch (IOException ex)
		{
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			Matcher errorMatcher = hostNotVerifiedPattern.matcher(exceptionAsString);
			
			// Only a hostname verification failure is treated
			// as an SSL handshake problem
			if (errorMatcher.find())
				statusCode = -1;
		}
		catch (Exception e)
		{
			// Runtime failures land here too, such as an invalid URL rejected by the HttpPost
			// constructor, and they return 0.
			e.printStackTrace();
		}
		
		return statusCode;
	}
	
	@Override
	protected Integer doInBackground(Object... params) {
		return uploadInBackground(params);
	}
	
	protected Integer uploadInBackground(Object... params) {
        return uploadImage((String)params[0], (byte[])params[1], (String)params[2], (String)params[3]);
    }
	
	/**
	 * Aborts the request in flight and clears the field, so a second call does nothing. The task
	 * itself is not cancelled, so onPostExecute still runs and reports the resulting code.
	 */
	public void cancelUpload()
	{
		if (httpPost != null)
		{
			try
			{
				httpPost.abort();
				httpPost = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	protected void onUploadComplete(Integer result) {
		// wakeLock is assigned only in onPreExecute, so this relies on AsyncTask having called it
		// first.
		wakeLock.release();
        callback.onUploadFinished(result);
    }
	
	protected void onUploadProgress(Integer... progress)
	{
		super.onProgressUpdate(progress);
		callback.onUploadProgressChanged(progress[0]);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
        onUploadComplete(result);
    }
	
	@Override
	protected void onPreExecute() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        wakeLock.acquire();
		// The lock acquired here is released in onUploadComplete. callback.onUploadStarted is called
		// before the upload starts.
		callback.onUploadStarted();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		onUploadProgress(progress);
	}
}
