/*
 * Turns bytes into the Base64 text of their DES encryption under a fixed eight-character key, in
 * ECB mode with PKCS5 padding; any failure is logged and gives null.
 */
package com.norvavan.datasdk.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncodeDES {
	private static final String TAG = "EncodeDES";
	private static final String KEY = "nvzombie";

	/*
	 * DES-encrypt the bytes and return them as Base64 text
	 */
	public String Encode(byte[] Data) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
			// NO_WRAP keeps the Base64 text on one line with no trailing newline.
			return Base64.encodeToString(cipher.doFinal(Data), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
}
