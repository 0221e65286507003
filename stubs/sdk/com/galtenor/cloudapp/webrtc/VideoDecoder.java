// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

public interface VideoDecoder {
    interface Callback {
        void onDecodedFrame(VideoFrame frame, Integer decodeTimeMs, Integer qp);
    }

    interface Callback2 {
        boolean onDecoderInit(VideoDecoder decoder, String mimeType, int width, int height, Callback callback);

        void onDecodeFrame(VideoDecoder decoder, EncodedImage image, DecodeInfo info);
    }

    class DecodeInfo {
    }
}
