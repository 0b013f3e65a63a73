package com.fenvolin.lib.im.request.http.bean;

import java.io.Serializable;

/**
 * Play addresses of an uploaded video: f0 the original, f20 the transcoded one.
 */
public class GetVideoUrlResponse implements Serializable {
    public Videos videos;

    public static class Videos implements Serializable {
        public String f0;
        public String f20;
    }
}
