// Stand-in for the Pangle SDK splash ad com.bytedance.sdk.openadsdk.CSJSplashAd.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CSJSplashAd {
    private static final long SHOW_MS = 5000;
    private final TextView view;
    private SplashAdListener listener;
    private boolean closed;

    CSJSplashAd(Context context, String codeId) {
        view = new TextView(context);
        view.setText("Ad " + codeId + "\nAd of slot " + codeId);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSplashAdClick(this);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onSplashAdShow(CSJSplashAd.this);
                }
                v.postDelayed(() -> close(2), SHOW_MS);
            }

            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void close(int type) {
        if (!closed && listener != null) {
            closed = true;
            listener.onSplashAdClose(this, type);
        }
    }

    public View getSplashView() {
        return view;
    }

    public void hideSkipButton() {
    }

    public void setSplashAdListener(SplashAdListener l) {
        listener = l;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("price", 100);
        return map;
    }

    public void setPrice(Double price) {
    }

    public void win(Double price) {
    }

    public void loss(Double price, String reason, String bidder) {
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
