package com.elnovan.wxdk.router;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Encodes a url so it can be a query parameter of a deeplink. */
public class UriParamParser {

    public static String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }
}
