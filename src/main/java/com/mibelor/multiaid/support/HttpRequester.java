package com.mibelor.multiaid.support;

import com.elnovan.wxdk.settings.HttpClient;

/** Older name of {@link HttpClient}. */
public class HttpRequester {
    public static HttpClient getInstance() {
        return HttpClient.getInstance();
    }

    public interface Callback extends HttpClient.Callback {
    }
}
