package com.fenvolin.lib.im.request.http.bean;

import java.io.Serializable;

/**
 * Download address of a chat file: f0 the original.
 */
public class FileUrlResponse implements Serializable {
    public Urls urls;

    public static class Urls implements Serializable {
        public String f0;
    }
}
