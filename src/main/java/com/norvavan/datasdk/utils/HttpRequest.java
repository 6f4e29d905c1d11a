/*
 * Posts form bodies over HttpURLConnection and returns the reply as text. Post blocks its caller
 * for as long as the connect and read timeouts allow. PostThread runs Post on a new thread and
 * drops its result, for callers that do not need the reply.
 */
package com.norvavan.datasdk.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
	private static final String TAG = "HttpRequest";

	/*
	 * Post data as the body; returns the reply's body, or null when the post fails
	 */
	public String Post(String Url, String Data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Url).openConnection();
			// Five seconds to connect and ten per read; a timeout throws, and the catch below
			// turns it into null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			// A null Data posts an empty body instead of throwing.
			os.write((Data == null ? "" : Data).getBytes("UTF-8"));
			os.close();
			// Any status other than 200, including other 2xx codes, gives null without the body
			// being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, Url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			is.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, Url + " " + e.toString());
			return null;
		} finally {
			if (conn != null) {
				// Runs on every return path, including the early null returns and the catch.
				conn.disconnect();
			}
		}
	}

	/*
	 * Post data on a new thread
	 */
	public void PostThread(final String Url, final String Data) {
		new Thread(new Runnable() {
			public void run() {
				Post(Url, Data);
			}
		}).start();
	}
}
