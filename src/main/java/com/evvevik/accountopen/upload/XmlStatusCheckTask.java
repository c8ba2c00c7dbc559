package com.evvevik.accountopen.upload;

import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.callback.ToggleCallback;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.xml.AccountXmlHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A plain Runnable, so every callback runs on whichever thread runs it. It fetches the status XML
 * and parses it with AccountXmlHandler. It reports onStatusChecked(true) after a full parse,
 * false on server or parse errors, and onSslError on a handshake or hostname failure.
 */
public class XmlStatusCheckTask implements Runnable {
	
	private String url = null;
	private ToggleCallback callback = null;
	
	private final Pattern hostNotVerifiedPattern = Pattern.compile("Hostname '(.+)' was not verified");
	
	public XmlStatusCheckTask(ToggleCallback callback)
	{
		// The URL is fixed when the task is built, so later changes to AccountDraft are not seen.
		// The email and phone number are appended as they are, so they must already be URL-safe.
		url = UploadUrls.STATUS_URL + "?email=" + AccountDraft.getInstance().getEmail() + "&phone_no=" + AccountDraft.getInstance().getPhoneNo();
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		  HttpClient client = new DefaultHttpClient();
		  client.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 300000);
		  client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 300000);	
		
		  try
		  {
			  URL statusUrl = new URL(url);
			  
			  SAXParserFactory spf = SAXParserFactory.newInstance();
			  spf.setNamespaceAware(true);
			  SAXParser sp = spf.newSAXParser();
	
			  XMLReader xr = sp.getXMLReader();
			  
			  // Do not resolve external entities from the server response
			  try
			  {
				  xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				  xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			  }
			  catch (SAXException ignored)
			  {
				  // Parser does not support these features; keep its defaults
			  }
	
			  AccountXmlHandler xmlHandler = new AccountXmlHandler();
			  xr.setContentHandler(xmlHandler);
			  
			  HttpURLConnection connection = (HttpURLConnection)statusUrl.openConnection();
			  // The connection is what fetches the XML, so the client's timeouts are set on it.
			  connection.setConnectTimeout(client.getParams().getIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 0));
			  connection.setReadTimeout(client.getParams().getIntParameter(CoreConnectionPNames.SO_TIMEOUT, 0));
			  // The body is decoded as UTF-8 regardless of any encoding the response declares.
			  InputSource source = new InputSource(connection.getInputStream());
			  source.setEncoding("UTF-8");
			  xr.parse(source);
			  
			  // Reached only after the whole document has been parsed without an exception.
			  callback.onStatusChecked(true);
		  }
		  catch (SSLHandshakeException sslhe)
		  {
			  sslhe.printStackTrace();
			  callback.onSslError();
		  }
		  catch (ClientProtocolException cpe)
		  {
			  cpe.printStackTrace();
			  // Execute notify server error here
			  callback.onStatusChecked(false);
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
				  callback.onSslError();
			  else
				  callback.onStatusChecked(false);

			  // Any IOException without the hostname message is reported as a server error.
			  ex.printStackTrace();
		  }
		  catch (SAXException se)
		  {
			  // Execute notify server error here
			  callback.onStatusChecked(false);
			  se.printStackTrace();
		  }
		  catch (ParserConfigurationException pce)
		  {
			  // Execute notify server error here
			  callback.onStatusChecked(false);
			  pce.printStackTrace();
		  }
	}
}
