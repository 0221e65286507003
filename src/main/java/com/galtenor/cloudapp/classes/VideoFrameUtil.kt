package com.galtenor.cloudapp.classes

import com.galtenor.cloudapp.webrtc.VideoFrame

/** Changes the rotation a received frame is shown with. */
object VideoFrameUtil {
    fun setRotation(frame: VideoFrame, rotation: Int) {
        val field = VideoFrame::class.java.getDeclaredField("rotation")
        field.isAccessible = true
        field.setInt(frame, rotation)
    }
}
