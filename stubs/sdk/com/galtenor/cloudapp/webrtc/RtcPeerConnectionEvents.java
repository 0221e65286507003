// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

/** Peer connection events; subclasses override the ones they handle. */
public class RtcPeerConnectionEvents {
    public void onLocalDescription(SessionDescription sdp) {
    }

    public void onIceCandidate(IceCandidate candidate) {
    }

    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    }

    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
    }

    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    public void onPeerConnectionClosed() {
    }

    public void onPeerConnectionStatsReady(RTCStatsReport report) {
    }

    public void onPeerConnectionError(String description) {
    }

    public void onDecodeVideoFrame(long timestamp, boolean isKeyFrame) {
    }
}
