/*
 * Measures one video frame for black pixels and green borders. analyzeFrame hands the frame to
 * computeStats, which shrinks it to about colorDetectFrameSize squared pixels and compares each
 * pixel with fixed black and green references using colorDistance. A pixel matches when its
 * distance is at most colorDetectChromaticAberration. The returned FrameStats holds the black
 * share of the whole frame and the largest green share along any one border.
 */
package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 帧分析
 */
class BlackFrameAnalyzer implements FrameAnalyzer {
    private static final int BLACK_ARGB = 0xff000000;
    private static final int GREEN_RGB = Color.rgb(0, 135, 0);

    private final AnalyzerConfig config;
    private int blackRed = Color.red(BLACK_ARGB);
    private int blackGreen = Color.green(BLACK_ARGB);
    private int blackBlue = Color.blue(BLACK_ARGB);
    private int greenRed = Color.red(GREEN_RGB);
    private int greenGreen = Color.green(GREEN_RGB);
    private int greenBlue = Color.blue(GREEN_RGB);

    public BlackFrameAnalyzer(AnalyzerConfig config) {
        this.config = config;
    }

    public FrameStats computeStats(int timeMs, Bitmap image) {
        int chromaticAberration = config.colorDetectChromaticAberration;
        // Scale factor that brings the area to about colorDetectFrameSize squared while keeping
        // the aspect ratio: a 1000x400 frame with size 100 gives sqrt(10000/400000) ≈ 0.158, so
        // 158x63 pixels.
        float ratio = (float)Math.sqrt(1.0 * config.colorDetectFrameSize * config.colorDetectFrameSize / image.getWidth() / image.getHeight());
        Bitmap mbp = null;
        // Frames already at or below the target area (ratio 1 or more) are used unscaled. Only the
        // scaled copy made here is recycled later, never the caller's bitmap.
        if (ratio > 0 && ratio < 1) {
            mbp = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * ratio), Math.round(image.getHeight() * ratio), false);
            image = mbp;
        }
        FrameStats stats = new FrameStats();
        stats.timeMs = timeMs;
        int width = image.getWidth(), height = image.getHeight();
        int topGreen = 0, bottomGreen = 0, leftGreen = 0, rightGreen = 0;
        int black = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = image.getPixel(x, y);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue((color));
                double blackDistance = colorDistance(red, green, blue, blackRed, blackGreen, blackBlue);
                double greenDistance = colorDistance(red, green, blue, greenRed, greenGreen, greenBlue);
                if(blackDistance <= chromaticAberration){
                    black++;
                }
                // Only the first and last rows count toward top and bottom, and only the first and
                // last columns toward left and right. Corner pixels count in both a row and a
                // column.
                if((y == 0 || y == height-1) && greenDistance <= chromaticAberration){
                    if(y == 0){
                        topGreen++;
                    }else{
                        bottomGreen++;
                    }
                }
                if((x == 0 || x == width-1) && greenDistance <= chromaticAberration){
                    if(x == 0){
                        leftGreen++;
                    }else{
                        rightGreen++;
                    }
                }
            }
        }
        stats.blackRatio = (float) black * 1.0f / width / height;
        // Row counts are divided by width and column counts by height, so each side gives the
        // green fraction of its own length; the largest of the four is kept.
        stats.greenEdgeRatio = Math.max(stats.greenEdgeRatio, (float) topGreen * 1.0f / width);
        stats.greenEdgeRatio = Math.max(stats.greenEdgeRatio, (float) bottomGreen * 1.0f / width);
        stats.greenEdgeRatio = Math.max(stats.greenEdgeRatio, (float) leftGreen * 1.0f / height);
        stats.greenEdgeRatio = Math.max(stats.greenEdgeRatio, (float) rightGreen * 1.0f / height);
        if(mbp != null){
            mbp.recycle();
        }
        return stats;
    }

    /**
     * 加权RGB色差
     * @param r1 a rgb
     * @param g1 a rgb
     * @param b1 a rgb
     * @param r2 b rgb
     * @param g2 b rgb
     * @param b2 b rgb
     * @return distance
     */
    private double colorDistance(double r1, double g1, double b1, double r2, double g2, double b2){
        double d = 0;
        double ave = (r1 + r2) / 2.0;
        double dr = r1 - r2;
        double dg = g1 - g2;
        double db = b1 - b2;

        // Weighted RGB distance in which the red and blue weights shift with the mean red value
        // and green is weighted 4. For (5,5,5) against black, ave 2.5 gives about 50.2 + 100 +
        // 74.7 ≈ 224.9, square root ≈ 15.0. That is above the default threshold of 10, so the
        // pixel is not black.
        d = (ave / 256.0 + 2) * dr * dr + 4.0 * dg * dg + ((255.0 - ave) / 256.0 + 2) * db * db;
        try {
            d = Math.sqrt(d);
        } catch (Exception e) {
            e.printStackTrace();
            d = 0;
        }
        return d;
    }

    @Override
    public TimedFrame analyzeFrame(int timeMs, Bitmap image) {
        return this.computeStats(timeMs, image);
    }

    /**
     * Per-frame result carrying the frame time from TimedFrame, so results for several frames can
     * later be combined.
     */
    static class FrameStats extends TimedFrame {
        /** 黑色像素占比 */
        float blackRatio = 0;
        /** 四条边中绿色像素占比的最大值 */
        float greenEdgeRatio = 0;
    }
}
