/*
 * Static helpers for the ad code's network access. downloadBitmap fetches and decodes an image
 * with Apache HttpClient, and postRequest sends a form POST through HttpURLConnection and returns
 * the body as text; both use the shared timeout fields. isNetworkAvailable checks the active
 * network against a preferred type stored in the private "ad_network_prefs" file, where -1 allows
 * any type. installHttpCache turns on the platform response cache by reflection. Failures are
 * logged or printed and come back as null or false rather than thrown.
 */
package com.syvavo.ads.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Utilities for network related tasks.
 * 
 */
public class NetworkUtils {

	public static int defaultCacheSize = 10 * 1024 * 1024;
	/**
	 * Timeouts are in milliseconds, 10 s to connect and 15 s to read, and both request methods use
	 * them; they are public and mutable, so a change affects every later request.
	 */
	public static int connectTimeout = 10 * 1000;
	public static int readTimeout = 15 * 1000;

	/**
	 * Fallback when no preference is stored; -1 means any connection type is accepted.
	 */
	private static int preferredConnection = -1;

	/**
	 * Get the preferred connection type, -1 if none is selected. 0 for mobile, 1
	 * for wifi.
	 */
	public static int getPreferredConnection(Context context) {
		// The stored value is compared with NetworkInfo.getType(), where ConnectivityManager uses
		// 0 for mobile and 1 for wifi.
		return getPreferences(context).getInt("preffered_connection", preferredConnection);
	}

	/**
	 * HTTP fetching logic for downloading an image URL if necessary.
	 * 
	 * @param urlString
	 *            url to download
	 * @return a Bitmap
	 */
	public static Bitmap downloadBitmap(String urlString) {
		final HttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(urlString);
		try {
			// Timeout settings
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
			getRequest.setParams(httpParams);
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, such as 404 or 500, is logged and yields null.
			if (statusCode != 200) {
				Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + urlString);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					// decodeStream returns null when the bytes are not a decodable image, so the
					// caller gets null in that case too.
					return BitmapFactory.decodeStream(inputStream);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// The stream is closed and the entity consumed even when decoding throws; that
					// exception then reaches the outer catch, which aborts the request.
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Could provide a more explicit error message for IOException or IllegalStateException
			getRequest.abort();
		}
		return null;
	}
	
	/**
	 * Do a quick POST request
	 * 
	 * @param url
	 *            The URL to POST to
	 * @param urlParameters
	 *            Parameters to send
	 * @return The response
	 */
	public static String postRequest(String url, String urlParameters) {
	    HttpURLConnection connection = null;  
	    try {
	        URL targetUrl = new URL(url);
	        connection = (HttpURLConnection)targetUrl.openConnection();
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Content-Type", 
	             "application/x-www-form-urlencoded");
	        // urlParameters must already be form-encoded, such as "a=1&b=2", since it is sent
	        // unchanged as the body.
	        connection.setRequestProperty("Content-Length", "" + 
	                 Integer.toString(urlParameters.getBytes().length));
	        connection.setRequestProperty("Content-Language", "en-US");  
	        connection.setReadTimeout(readTimeout);
	        connection.setConnectTimeout(connectTimeout);  
	        connection.setDoInput(true);
	        connection.setDoOutput(true);  
	        //Send request
	        DataOutputStream wr = new DataOutputStream (
	                    connection.getOutputStream ());
	        wr.writeBytes(urlParameters);
	        wr.flush ();
	        wr.close ();

	        //Get Response	
	        InputStream is = connection.getInputStream();
	        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	        String line;
	        StringBuffer response = new StringBuffer(); 
	        // Lines are appended without separators, so a multi-line body comes back joined into
	        // one line.
	        while((line = rd.readLine()) != null) {
	          response.append(line);
	        }
	        rd.close();
	        
	        Log.v("Post", url + "?" + urlParameters + " " + response.toString ());
	        return response.toString();

	      } catch (SocketTimeoutException ste) {
	    	  ste.printStackTrace();
	    	  return null;
	      } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	      } finally {

	        // Runs after the returns in the try and catch blocks too, so the connection is
	        // released on every path.
	        if(connection != null) {
	          connection.disconnect(); 
	        }
	      }
	}

	/**
	 * Check if any network connection is available or if preferred connection
	 * is selected, use that instead.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null) {
			int preferredConnection = getPreferredConnection(context);
			// Example: preference 1 (wifi) with an active mobile network (type 0) gives false even
			// when connected; with -1, any connected network gives true.
			boolean typeAllowed = (preferredConnection == info.getType() || preferredConnection == -1);
			isAvailable = typeAllowed && info.isConnected();
		} else {
			Log.v("No Connection", isAvailable + "");
		}

		return isAvailable;
	}

	/**
	 * Very simple method of installing the HTTP response caching.
	 */
	@SuppressWarnings("rawtypes")
	public static void installHttpCache(Context context) {
		try {
			final File httpCacheDir = new File(context.getCacheDir(), "http");
			// Looked up by reflection so that, where the class is absent, the call fails into the
			// catch below; the cache lives in cacheDir/http with a 10485760-byte (10 MiB) limit.
			Class.forName("android.net.http.HttpResponseCache")
					.getMethod("install", File.class, long.class)
					.invoke(null, httpCacheDir, 10485760L);
		} catch (Exception e) {
			Log.d(e.getClass().getName(), "HTTP response cache is unavailable.");
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("ad_network_prefs", Context.MODE_PRIVATE);
	}

}
