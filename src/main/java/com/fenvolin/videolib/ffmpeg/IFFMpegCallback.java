package com.fenvolin.videolib.ffmpeg;

/**
 * The end of a chain of commands: the last output's path, or the failing step's code.
 */
public interface IFFMpegCallback {

    void onSuccess(String outPath);

    void onError(int code);
}
