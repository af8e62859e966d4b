package com.tormetia.android.library.helpers.api;

import android.content.Context;

import java.io.File;

/**
 * File access over the app's files directory.
 */
public class FileHlpr {
	private final File _dir;

	private FileHlpr(File dir) {
		_dir = dir;
	}

	public static FileHlpr newInstance(Context context) {
		return new FileHlpr(context.getFilesDir());
	}
}
