/*
 * Wraps one video address given at construction, alongside the inherited request fields; there is
 * no no-argument constructor.
 */
package com.fenvolin.qualator.buyer.request.feed;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

import java.io.Serializable;

public class VideoParseRequest extends BaseVapRequest implements Serializable {

    // 视频地址
    public String url;

    public VideoParseRequest(String url) {
        this.url = url;
    }
}
