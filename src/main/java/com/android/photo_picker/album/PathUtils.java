package com.android.photo_picker.album;

import java.io.File;

public class PathUtils {

	/** Parent directory of the path, "" when it has none. */
	public static String getParentPath(String path) {
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	/** Last name segment of the path, "" for the root. */
	public static String getFolderName(String path) {
		return new File(path).getName();
	}
}
