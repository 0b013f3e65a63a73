package com.fenvolin.videolib.ffmpeg;

/**
 * One video command: its input and output files, its ffmpeg command line, and the next command that takes its output
 * as input.
 */
public interface IFFMpegCMD {

    String getValue();

    IFFMpegCMD setInput(String inputPath);

    String getInput();

    IFFMpegCMD setOutput(String outputPath);

    String getOutput();

    void buildCMD();

    void run(IFFMpegCallback callback);

    IFFMpegCMD next(IFFMpegCMD next);

    void cancel();
}
