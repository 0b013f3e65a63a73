// Stand-in for the Tencent live SDK's replay player settings: a plain holder.
package com.tencent.rtmp;

import java.util.Map;

public class TXVodPlayConfig {
    String cacheFolderPath;
    int progressInterval = 500;
    Map<String, String> headers;

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public void setProgressInterval(int millis) {
        progressInterval = millis;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
