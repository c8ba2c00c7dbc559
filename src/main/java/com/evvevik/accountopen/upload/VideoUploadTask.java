/*
 * Uploads an MP4 file from disk together with an email address and phone number in one multipart
 * POST, with params ordered as URL, File, email, phone. doInBackground, uploadInBackground and
 * uploadVideo run on the worker thread; progress goes through publishProgress to onUploadProgress,
 * and the status goes through onPostExecute to onUploadComplete. The volatile httpPost lets
 * cancelUpload abort the running request from another thread, and the wake lock acquired in
 * onPreExecute is released in onUploadComplete.
 */
package com.evvevik.accountopen.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.evvevik.accountopen.callback.DocumentCallback;
import com.evvevik.accountopen.http.ProgressHttpEntity;

import java.io.File;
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
 * Uploads an MP4 file with email and phone as multipart. onUploadFinished gets the HTTP status,
 * -1 on a handshake or hostname failure, or 0 otherwise. onUploadProgressChanged gets the upload progress.
 */
public class VideoUploadTask extends AsyncTask<Object, Integer, Integer>{
	private volatile HttpPost httpPost = null;
	private DocumentCallback callback = null;
	
	private final Pattern hostNotVerifiedPattern = Pattern.compile("Hostname '(.+)' was not verified");
		
	/**
	 * Built once for the class; it tags the file part as video/mp4.
	 */
	private static final ContentType mp4ContentType = ContentType.create("video/mp4", Charset.forName("UTF8"));

    private PowerManager.WakeLock wakeLock;
    
	private Context context = null;
	
	public VideoUploadTask(Context context, DocumentCallback callback)
	{
		this.callback = callback;
		this.context = context;
	}
	
	private Integer uploadVideo(String url, File file, String email, String phone)
	{
		  // Forwarded through publishProgress so that onUploadProgressChanged runs on the UI thread.
		  ProgressHttpEntity.ProgressListener listener = new ProgressHttpEntity.ProgressListener() { 
			        @Override
			        public void onProgress(int progress) { 
			        publishProgress(progress); 
			        }
			   };

		Integer statusCode = 0;
		// Only IOException and its subclasses are caught for this block, so a runtime exception,
		// such as an invalid URL rejected by HttpPost, leaves uploadVideo uncaught.
		try
		{
			  HttpClient httpclient = new DefaultHttpClient();
			  httpPost = new HttpPost(url);
			  
			  MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
			  reqEntity.setBoundary(UUID.randomUUID().toString());
			  reqEntity.addTextBody("email", email, ContentType.MULTIPART_FORM_DATA);
			  reqEntity.addTextBody("phone_no", phone, ContentType.MULTIPART_FORM_DATA);
			  // Passing a File rather than bytes lets the body be read from disk as it is sent;
			  // the file name sent is a fresh UUID plus .mp4.
			  reqEntity.addBinaryBody("my_file", file, mp4ContentType, UUID.randomUUID().toString() + ".mp4");
			  
		      // ProgressHttpEntity wraps the multipart body so the listener above sees progress as
		      // execute writes it.
		      ProgressHttpEntity entity = new ProgressHttpEntity(reqEntity.build(), listener);
		      httpPost.setEntity(entity);
			  
			  // Blocks until the response arrives; an abort from cancelUpload makes it fail with
			  // an IOException, leaving statusCode at 0 unless the hostname text matches.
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
			// The trace text includes wrapped causes, so a hostname failure reported by a nested
			// exception still maps to -1.
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			Matcher errorMatcher = hostNotVerifiedPattern.matcher(exceptionAsString);
			
			// Only a hostname verification failure is treated
			// as an SSL handshake problem
			if (errorMatcher.find())
				statusCode = -1;
		}
		
		return statusCode;
	}
	
	@Override
	protected Integer doInBackground(Object... params) {
		return uploadInBackground(params);
	}
	
	protected Integer uploadInBackground(Object... params) {
        return uploadVideo((String)params[0], (File)params[1], (String)params[2], (String)params[3]);
    }
	
	/**
	 * Aborts the in-flight request and clears the field, so a repeat call does nothing; the
	 * AsyncTask is not cancelled, so onUploadFinished still receives the resulting code.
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
		// wakeLock is assigned only in onPreExecute, so this depends on the task being started
		// with execute.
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
		// callback.onUploadStarted is called before the upload starts.
		callback.onUploadStarted();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		onUploadProgress(progress);
	}
}
