package com.elnovan.wxdk.uuid.interfaces;

import com.elnovan.wxdk.uuid.http.request.UUIDRequest;

/** Fills a UUID request with this app's device and channel data. */
public interface IUUIDRequestBuilder {
    UUIDRequest build(UUIDRequest.Builder builder);
}
