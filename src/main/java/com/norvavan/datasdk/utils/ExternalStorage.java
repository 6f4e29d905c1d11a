/*
 * Reads a text file from the app's external files directory and returns its lines, decoded as
 * UTF-8.
 */
package com.norvavan.datasdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorage {
	private static final String TAG = "ExternalStorage";
	private Context context;

	public ExternalStorage(Context mcontext) {
		this.context = mcontext;
	}

	/*
	 * Read the lines of a file in the app's external files dir, null when it is missing
	 */
	public String[] Read(String FileName) {
		// getExternalFilesDir(null) can return null when external storage is unavailable, and File
		// then takes FileName as a path relative to the working directory.
		File file = new File(context.getExternalFilesDir(null), FileName);
		if (!file.isFile()) {
			Log.i(TAG, FileName + " not found");
			return null;
		}
		List<String> Lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			String line;
			// readLine strips line endings, so a file holding gun1\ngun2 gives two elements; an
			// empty file gives an empty array, not null.
			while ((line = reader.readLine()) != null) {
				Lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			// A read error gives null, the same as a missing file, so callers cannot tell the two
			// apart.
			return null;
		}
		return Lines.toArray(new String[Lines.size()]);
	}
}
