package com.fenvolin.videolib.ffmpeg.cmd;

import com.fenvolin.videolib.ffmpeg.FFMpegBridge;
import com.fenvolin.videolib.ffmpeg.FFMpegCMD;

/**
 * Sets a video's rotation (degrees) in its metadata, copying the streams. As a middle command of a chain, run() gives
 * it its paths and builds its command line.
 */
public class CMDRotate extends FFMpegCMD {

    private final int degree;

    private CMDRotate(int degree) {
        this.degree = degree;
    }

    public static CMDRotate asMiddleCMD(int degree) {
        return new CMDRotate(degree);
    }

    @Override
    public void buildCMD() {
        new Builder(this)
                .startWithInput(getInput())
                .appendMetadata()
                .appendRotate(String.valueOf(degree))
                .appendCopyAll()
                .build(getOutput());
    }

    @Override
    protected int execute() {
        return FFMpegBridge.ffmpegRun(getValue());
    }
}
