package com.fenvolin.videolib.process;

/**
 * One thumbnail of the editor's strip: the saved frame's file and its time in the video (ms).
 */
public class VideoEditInfo {
    public String path;
    public long time;
}
