package com.fenvolin.weishop.network;

import com.qualator.framework.annotation.Export;

/**
 * HTTP methods of the network adapter. GET and POST have their own shortcuts in
 * {@code HttpManager}; the others go through the generic request calls.
 */
@Export
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    PATCH,
    OPTIONS
}
