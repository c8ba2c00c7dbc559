/*
 * Sends one multipart POST of an email address and phone number on an AsyncTask worker thread and
 * hands the resulting code back when it finishes. Control runs from doInBackground to
 * submitInBackground to postForm, and the return value goes through onPostExecute and onResult to
 * the listener. The listener set in the constructor is the only per-task state besides the
 * hostname pattern.
 */
package com.evvevik.accountopen.upload;

import android.os.AsyncTask;

import com.evvevik.accountopen.callback.SelectionCallback;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts email and phone as a multipart form. The result is the HTTP status, -1 for a handshake or
 * hostname verification failure, or 0 for any other failure. It is passed to listener.onDeleteFinished
 * on the UI thread.
 */
public class FormSubmitTask extends AsyncTask<Object, Integer, Integer> {
	
	private SelectionCallback listener = null;
	
	/**
	 * Matched against the whole stack trace text rather than just the message, so the phrase is
	 * found even when it sits in a wrapped cause.
	 */
	private final Pattern hostNotVerifiedPattern = Pattern.compile("Hostname '(.+)' was not verified");
	
	public FormSubmitTask(SelectionCallback callback)
	{
		this.listener = callback;
	}
	
	private Integer postForm(String goUrl, String emailAddress, String tel)
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(goUrl);
		
		MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
		// A fresh random boundary for each request makes it unlikely that a field value contains
		// the separator.
		reqEntity.setBoundary(UUID.randomUUID().toString());
		reqEntity.addTextBody("email", emailAddress, ContentType.MULTIPART_FORM_DATA);
		reqEntity.addTextBody("phone_no", tel, ContentType.MULTIPART_FORM_DATA);
		reqEntity.addTextBody("detF", "1", ContentType.MULTIPART_FORM_DATA);
		
		httpPost.setEntity(reqEntity.build());
		
		// Stays 0 when a ClientProtocolException, or an IOException without the hostname text, is
		// caught.
		Integer statusCode = 0;
		
		try
		{
			HttpResponse response = httpclient.execute(httpPost);
			statusCode = response.getStatusLine().getStatusCode();
			HttpEntity resEntity = response.getEntity();
			
			if (resEntity != null) {
			  // Drains the response body; only the status code is used.
			  resEntity.consumeContent();
			}
			
			httpclient.getConnectionManager().shutdown();
		}
		catch (SSLHandshakeException e)
		{
			// SSLHandshakeException is caught ahead of IOException, its superclass, because Java
			// rejects a subclass catch that follows its superclass.
			e.printStackTrace();
			statusCode = -1;
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			Matcher errorMatcher = hostNotVerifiedPattern.matcher(exceptionAsString);
			
			// Only a hostname verification failure is treated
			// as an SSL handshake problem
			if (errorMatcher.find())
				statusCode = -1;
		}
		
		return statusCode;
	}
	
	protected Integer submitInBackground(Object... params) {
        // Expects params as URL, email and phone, all Strings; a missing or wrongly typed element
        // throws outside postForm's try, so it is not caught there.
        return postForm((String)params[0], (String)params[1], (String)params[2]);
    }
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		updateProgress(progress);
	}
	
	protected void onResult(Integer result) {
        listener.onDeleteFinished(result);
    }
	
	protected void updateProgress(Integer... progress)
	{
		
	}
	
	@Override
	protected Integer doInBackground(Object... params) {
		return submitInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
        onResult(result);
    }
}
