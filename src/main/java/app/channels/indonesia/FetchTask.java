/*
 * Performs one HTTP request on an AsyncTask background thread and hands the result to a
 * SourceListener on the UI thread. Params set before execute make it a form-encoded UTF-8 POST;
 * otherwise it is a GET sending the system http.agent value as User-Agent. Any failure, including
 * having no active network, sets failed, and deliver then routes the message text to onSourceError
 * instead of onSourceReady.
 */
package app.channels.indonesia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FetchTask extends AsyncTask {
	/**
	 * Null selects GET; setParams must run before execute to take effect.
	 */
	List params;
	private SourceListener listener;
	/**
	 * Written by request on the background thread, read by deliver after the task completes.
	 */
	private Boolean failed=false;
	private Activity activity;
	
	
	public FetchTask(SourceListener l, Activity a ) {
		listener = l;
		activity = a;
	}


	protected String request(String... urls) {		
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		String res;
		// No connected network yields null here, and no request is attempted.
		if (network==null){
			failed = true;
			res = "Please check your internet connection.";
		} else {
			try{
				if (params != null){
					//post request
					HttpClient httpclient = new DefaultHttpClient();	
					HttpPost httppost = new HttpPost(urls[0]);
			        httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));					
					HttpResponse response = httpclient.execute(httppost);
		        	// The status code is not checked, so any body returned counts as ready.
		        	res = EntityUtils.toString(response.getEntity());
				}else{
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(urls[0]);
					httpget.setHeader("User-Agent", System.getProperty("http.agent"));							
					HttpResponse response = httpclient.execute(httpget);
		        	res = EntityUtils.toString(response.getEntity());
				}
			}catch (UnsupportedEncodingException e) {
				failed = true;
				res = "An error has been occurred, please try again later.";
			} catch (ClientProtocolException e) {
				failed = true;
				res = "An error has been occurred, please try again later.";						
		    } catch (IOException e) {
		    	failed = true;
		    	res = "An error has been occurred, please try again later.";						
		    } catch (Exception e) {
		    	failed = true;
		    	res = "3";
		    }    
		}
		return res;
	}
	
	protected void deliver(String res){
		if (failed)
			listener.onSourceError(res);
		else
			listener.onSourceReady(res);			
	}
	
	public void setParams(List params){
		this.params = params;
	}

	@Override
	protected Object doInBackground(Object... urls) {
		return request((String) urls[0]);
	}



	/**
	 * AsyncTask skips this after cancel, so a cancelled task never calls its listener.
	 */
	@Override
	protected void onPostExecute(Object result) {
		deliver((String) result);
	}
	

	
	
}
