package com.galtenor.cloudapp.webrtc;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds and reads the WebRTC signaling messages exchanged with the cloud device through the
 * session: {"type": ..., "payload": {...}}.
 */
public class RtcSignalingBuilder {

    public static JSONObject buildSignaling(String type, Map<String, Object> payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("payload", new JSONObject(payload));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static JSONObject buildPeerEvent(String event, String message) {
        try {
            return new JSONObject().put("type", "peerevent")
                    .put("payload", new JSONObject().put("event", event).put("message", message));
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject buildCandidate(IceCandidate candidate) {
        try {
            return new JSONObject().put("type", "candidate").put("payload", new JSONObject()
                    .put("sdpMid", candidate.sdpMid)
                    .put("sdpMLineIndex", candidate.sdpMLineIndex)
                    .put("candidate", candidate.sdp));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject buildOffer(SessionDescription sdp) {
        try {
            return new JSONObject().put("type", "offer").put("payload", new JSONObject()
                    .put("type", sdp.type.canonicalForm()).put("sdp", sdp.description));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static SessionDescription toSdp(JSONObject payload) {
        String sdp = payload.optString("sdp");
        if (sdp.isEmpty()) {
            return null;
        }
        return new SessionDescription(SessionDescription.Type.ANSWER, sdp);
    }

    public static IceCandidate toCandidate(JSONObject payload) {
        String sdp = payload.optString("candidate");
        if (sdp.isEmpty()) {
            return null;
        }
        return new IceCandidate(payload.optString("sdpMid"), payload.optInt("sdpMLineIndex"), sdp);
    }
}
