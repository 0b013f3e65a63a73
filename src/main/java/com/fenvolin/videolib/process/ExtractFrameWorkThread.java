package com.fenvolin.videolib.process;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.fenvolin.videolib.process.utils.ExtractVideoInfoUtils;
import com.fenvolin.videolib.process.utils.PictureUtils;

import java.io.File;

/**
 * Takes count frames evenly spread from start to end (ms) of a video, scales each to width x height, saves it in the
 * output folder and sends it to the handler (what 0, a {@link VideoEditInfo}) one by one, until stopped.
 */
public class ExtractFrameWorkThread extends Thread {

    private final int width;
    private final int height;
    private final Handler handler;
    private final String videoPath;
    private final String outputDir;
    private final long start;
    private final long end;
    private final int count;
    private volatile boolean stopped;

    public ExtractFrameWorkThread(int width, int height, Handler handler, String videoPath, String outputDir,
                                  long start, long end, int count) {
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.videoPath = videoPath;
        this.outputDir = outputDir;
        this.start = start;
        this.end = end;
        this.count = count;
    }

    @Override
    public void run() {
        ExtractVideoInfoUtils extractor = new ExtractVideoInfoUtils(videoPath);
        try {
            long step = count > 0 ? (end - start) / count : 0;
            for (int i = 0; i < count && !stopped; i++) {
                long time = start + i * step;
                Bitmap frame = extractor.extractFrame(time);
                if (frame == null) {
                    continue;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, false);
                VideoEditInfo info = new VideoEditInfo();
                info.time = time;
                info.path = PictureUtils.saveImage(scaled, new File(outputDir, time + ".jpg"));
                if (info.path != null && !stopped) {
                    handler.sendMessage(Message.obtain(handler, 0, info));
                }
            }
        } finally {
            extractor.release();
        }
    }

    public void stopExtract() {
        stopped = true;
    }
}
