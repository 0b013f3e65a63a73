/*
 * Flat record of one session's tracking state, which reportEvent serializes as event args. Fields
 * are boxed, so values not yet known stay null: the result fields until success and the ids until
 * onVideoReady. status goes from "start" to "success" or "fail", then "end".
 */
package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import java.io.Serializable;

class EventArgs implements Serializable {
    private static final long serialVersionUID = 42L;

    public String mediaSessionId;
    public String path;
    public String status;
    public String gifUrl;
    public String videoUrl;
    public String vid;

    public Float analyzeSuccessTime;

    public Float blackFramePossible;
    public Float greenEdgePossible;

    public Float firstBlackFramePossible;
    public Float middleBlackFramePossible;
    public Float lastBlackFramePossible;

    public String errorMsg;
    public String errorStackStr;

    public Boolean analyzeSuccess;

    public Long fileSize;
    public Float second;
    public Float bitrate;
    public Integer width;
    public Integer height;
}
