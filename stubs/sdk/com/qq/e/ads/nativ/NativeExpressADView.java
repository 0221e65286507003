// Stand-in for the GDT SDK template ad view com.qq.e.ads.nativ.NativeExpressADView.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final AdData data;
    private boolean rendered;

    NativeExpressADView(Context context, final String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        data = new AdData() {
            public String getTitle() {
                return "Ad " + posId;
            }

            public String getDesc() {
                return "Ad of placement " + posId;
            }

            public int getAdPatternType() {
                return 1;
            }

            public <T> T getProperty(Class<T> clazz) {
                return null;
            }

            public boolean equalsAdData(AdData other) {
                return other == this;
            }
        };
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public AdData getBoundData() {
        return data;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public void render() {
        if (!rendered) {
            TextView text = new TextView(getContext());
            text.setText(data.getTitle() + "\n" + data.getDesc());
            addView(text);
            rendered = true;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onRenderSuccess(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onADExposure(this);
    }

    public void destroy() {
        removeAllViews();
    }
}
