package com.android.photo_picker.album;

/**
 * 共享元素过渡用的位置信息
 */
public class SharedElementHelper {
	public static class Bounds {
	}
}
