/*
 * Holds the developer account name used in store links and the app's external-storage folder, as a
 * path and as a File.
 */
package com.belrelor.makemeold.free.activity;

import android.os.Environment;

import java.io.File;

public class Utility {

	public static final String DEV_ACC_NAME = "Sample Dev Studio";
	
	static String path = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Age Booth/";

	public static final File appDirectory = new File(path);
}
