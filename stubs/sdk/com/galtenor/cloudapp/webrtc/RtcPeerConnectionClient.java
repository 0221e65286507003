// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Peer connection client. Without the native WebRTC engine no offer can be made: createOffer
 * reports that through onPeerConnectionError; close reports onPeerConnectionClosed.
 */
public class RtcPeerConnectionClient {
    public static class PeerConnectionParameters {
        public final List<String> fieldTrials;
        public final VideoDecoder.Callback2 decoderCallback;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean audioCallEnabled, boolean tracing,
                List<String> fieldTrials, boolean videoCodecHwAcceleration, boolean audioProcessing,
                int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump,
                boolean saveInputAudioToFile, VideoDecoder.Callback2 decoderCallback,
                boolean dataChannelEnabled, Object dataChannelParameters) {
            this.fieldTrials = fieldTrials;
            this.decoderCallback = decoderCallback;
        }
    }

    private final EglBase rootEglBase;
    private final RtcPeerConnectionEvents events;
    private final List<VideoSink> sinks = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription remoteDescription;
    private PeerConnectionFactory.Options options;

    public RtcPeerConnectionClient(Context context, EglBase rootEglBase, PeerConnectionParameters parameters,
            RtcPeerConnectionEvents events) {
        this.rootEglBase = rootEglBase;
        this.events = events;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    public void createPeerConnection(List<VideoSink> remoteSinks, Object videoCapturer) {
        sinks.addAll(remoteSinks);
    }

    public void createOffer() {
        events.onPeerConnectionError("WebRTC engine not available");
    }

    public void setRemoteDescription(SessionDescription sdp) {
        remoteDescription = sdp;
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
    }

    public void close() {
        sinks.clear();
        events.onPeerConnectionClosed();
    }

    public void flushAndWait(long timeoutMs) {
    }
}
