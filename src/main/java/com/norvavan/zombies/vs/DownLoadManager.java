/*
 * Network helpers for the game, both blocking their calling thread until the transfer ends.
 * PostRequest is a plain post through HttpRequest. getFileFromServer saves a URL's body as
 * update.apk at the root of external storage and moves a progress dialog's bar as it goes.
 */
package com.norvavan.zombies.vs;

import android.app.ProgressDialog;
import android.os.Environment;

import com.norvavan.datasdk.utils.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

	public static String PostRequest(String Url, String Params) {
		return new HttpRequest().Post(Url, Params);
	}

	// 下载文件到外部存储，进度显示在对话框上
	public static File getFileFromServer(String Url, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(Url + " answered " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the reply has no Content-Length, and that value is
			// what setMax then receives.
			pd.setMax(conn.getContentLength());
			File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// The bar moves by the byte count of each chunk of up to 1024 bytes; for a
				// 2,500-byte body the steps can be 1024, 2048 and 2500.
				pd.setProgress(total);
			}
			fos.close();
			is.close();
			return file;
		} finally {
			conn.disconnect();
		}
	}
}
