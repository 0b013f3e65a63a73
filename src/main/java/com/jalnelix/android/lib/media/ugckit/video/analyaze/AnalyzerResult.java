/*
 * Outcome of one analysis, delivered through the listener's onResult. AnalyzeReporter copies each
 * field into the matching EventArgs field before reporting success.
 */
package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import java.io.Serializable;

public class AnalyzerResult implements Serializable {
    private static final long serialVersionUID = 42L;

    public float blackFramePossible;
    public float greenEdgePossible;

    public float firstBlackFramePossible;
    public float middleBlackFramePossible;
    public float lastBlackFramePossible;

    public long fileSize;
    public float second;
    public float bitrate;
    public int width;
    public int height;
}
