package com.android.photo_picker.album;

import java.util.ArrayList;

public interface OnMediaPickedListener {
	void onPicked(ArrayList<MediaMeta> pickedList);
}
