/*
 * Tuning read by AnalyzeReporter from the config center key "analyzeVideoConfig" and passed to the
 * analyzer. enable decides whether analysis runs, and BlackFrameAnalyzer reads
 * colorDetectFrameSize and colorDetectChromaticAberration.
 */
package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import java.io.Serializable;

public class AnalyzerConfig implements Serializable {
    private static final long serialVersionUID = 42L;

    public boolean copyOnAnalyze = true;
    public int analyzeFrameInterval = 1;
    public float analyzeFrameScaleRatio = 0.5f;
    public int firstAnalyzeDurationMs = 2000;
    public int lastAnalyzeDurationMs = 2000;
    public int colorDetectFrameSize = 100;
    public int colorDetectChromaticAberration = 10;
    public boolean enable = false;

}
