// Stand-in for the GDT SDK hybrid (web page) ad com.qq.e.ads.hybrid.HybridAD.
package com.qq.e.ads.hybrid;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.e.comm.util.AdError;

public class HybridAD {
    private final Context context;
    private final HybridADListener listener;

    public HybridAD(Context context, HybridADSetting setting, HybridADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            listener.onError(new AdError(4001, "url is empty"));
            return;
        }
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String u) {
                listener.onLoadFinished();
            }
        });
        Dialog dialog = new Dialog(context);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(d -> listener.onClose());
        dialog.show();
        listener.onPageShow();
        webView.loadUrl(url);
    }
}
