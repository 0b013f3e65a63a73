/*
 * Scores one bitmap for near-black pixels and green border pixels. The frame is first shrunk so
 * its area is close to the configured frame size squared, then every pixel is compared with black
 * and with a fixed green using a weighted RGB distance. Black pixels are counted over the whole
 * frame, while green is counted only on the outer rows and columns, separately per edge. The
 * result holds the black share of all pixels and the largest green share of any single edge, and
 * the scaled copy is recycled afterwards.
 */
package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 纯色检测器
 */
class ColorFrameAnalyzer implements FrameAnalyzer<ColorFrameAnalyzer.ColorFrameResult> {

    private static final int BLACK_RGB = Color.BLACK;
    private static final int GREEN_RGB = Color.rgb(0, 0x87, 0);

    private final AnalyzerConfig config;

    private int blackRed = Color.red(BLACK_RGB);
    private int blackGreen = Color.green(BLACK_RGB);
    private int blackBlue = Color.blue(BLACK_RGB);

    private int greenRed = Color.red(GREEN_RGB);
    private int greenGreen = Color.green(GREEN_RGB);
    private int greenBlue = Color.blue(GREEN_RGB);

    public TimedFrame analyze(int frameIndex, Bitmap bitmap) {
        return analyzeFrame(frameIndex, bitmap);
    }

    static class ColorFrameResult extends TimedFrame {
        float blackRatio = 0.0f;
        float edgeRatio = 0.0f;
    }

    public ColorFrameAnalyzer(AnalyzerConfig config) {
        this.config = config;
    }

    public ColorFrameResult analyzeFrame(int frameIndex, Bitmap bitmap) {
        final int colorDetectScale = config.colorDetectChromaticAberration;
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final double frameSize = config.colorDetectFrameSize;
        // Area-preserving factor, e.g. frame size 100 on a 400x100 bitmap gives sqrt(10000/40000)
        // = 0.5, so the frame becomes 200x50.
        final float scale = (float) Math.sqrt(frameSize * frameSize / w / h);
        Bitmap scaledBitmap = null;
        // Frames already at or below the target area give a scale of 1 or more and are analysed as
        // is; a frame size of 0 gives scale 0 and also skips scaling.
        if (scale > 0 && scale < 1) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), false);
            bitmap = scaledBitmap;

        }

        ColorFrameResult result = new ColorFrameResult();
        // The frame index is stored as passed in, with no conversion.
        result.timeMs = frameIndex;
        int scaledWidth = bitmap.getWidth();
        int scaledHeight = bitmap.getHeight();

        int blackP = 0;
        int topP = 0;
        int bottomP = 0;
        int leftP = 0;
        int rightP = 0;
        for (int x = 0; x < scaledWidth; ++x) {
            for (int y = 0; y < scaledHeight; ++y) {
                int rgb = bitmap.getPixel(x, y);
                int toRed = Color.red(rgb);
                int toGreen = Color.green(rgb);
                int toBlue = Color.blue(rgb);

                double distanceToBlackColor = calculateDistance(toRed, toGreen, toBlue, blackRed, blackGreen, blackBlue);
                double distanceToGreenColor = calculateDistance(toRed, toGreen, toBlue, greenRed, greenGreen, greenBlue);


                // The configured threshold is in the same units as calculateDistance, e.g.
                // (10,10,10) lies about 30 from black.
                if (distanceToBlackColor <= colorDetectScale) {
                    // 黑色像素
                    ++blackP;
                }

                // Corner pixels sit on both a row edge and a column edge, so one pixel can add to
                // two edge counters.
                if (y == 0 || y == scaledHeight - 1) {
                    if (distanceToGreenColor <= colorDetectScale) {
                        // 绿边像素
                        if (y == 0) {
                            ++topP;
                        } else {
                            ++bottomP;
                        }
                    }
                }

                if (x == 0 || x == scaledWidth - 1) {
                    if (distanceToGreenColor <= colorDetectScale) {
                        // 绿边像素
                        if (x == 0) {
                            ++leftP;
                        } else {
                            ++rightP;
                        }
                    }
                }
            }
        }

        result.blackRatio = blackP * 1f / scaledWidth / scaledHeight;
        // Each edge is divided by its own length, e.g. 45 green pixels on a 50-wide top row give
        // 0.9; only the worst edge is kept.
        result.edgeRatio = Math.max(result.edgeRatio, topP * 1f / scaledWidth);
        result.edgeRatio = Math.max(result.edgeRatio, bottomP * 1f / scaledWidth);
        result.edgeRatio = Math.max(result.edgeRatio, leftP * 1f / scaledHeight);
        result.edgeRatio = Math.max(result.edgeRatio, rightP * 1f / scaledHeight);

        // Only the scaled copy made here is recycled; the caller's bitmap is left untouched.
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }

        return result;
    }

    /**
     * 计算两个颜色差值
     *
     * @return 颜色的差值
     */
    private double calculateDistance(int r1, int g1, int b1, int r2, int g2, int b2) {
        // Weighted Euclidean RGB distance: green counts 4 times, and red and blue weights shift
        // with the mean red. For (10,10,10) against black, rmean is 5, d is about 201.95 + 400 +
        // 297.66 = 899.6, and the root is about 30.
        double rmean = (r1 + r2) / 2.0;
        double dR = r1 - r2;
        double dG = g1 - g2;
        double dB = b1 - b2;
        double d = (2 + rmean / 256) * dR * dR + 4 * dG * dG + (2 + (255 - rmean) / 256) * (dB * dB);
        try {
            d = Math.sqrt(d);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        return d;
    }

}
