/*
 * Cuts a time range out of a video. Start and end arrive in milliseconds; they are truncated to
 * whole seconds for an ffmpeg stream-copy command, while the millisecond values go to
 * VideoTranscoder when the platform allows it. newCMD builds the command at once, while
 * asMiddleCMD leaves input, output and command to be filled when a preceding FFMpegCMD calls
 * buildCMD after it succeeds.
 */
package com.fenvolin.videolib.ffmpeg.cmd;

import android.os.Build;

import com.fenvolin.videolib.Log;
import com.fenvolin.videolib.edit.VideoTranscoder;
import com.fenvolin.videolib.ffmpeg.FFMpegBridge;
import com.fenvolin.videolib.ffmpeg.FFMpegCMD;

public class CMDClip extends FFMpegCMD {

    private long start,end;
    private int startInSec,endInSec;

    private CMDClip(String inputPath, String outputPath, long start, long end) {
        super();
        setInput(inputPath);
        setOutput(outputPath);
        setArguments(start, end);
        buildCMD();
    }

    private CMDClip(long start, long end){
        setArguments(start,end);
    }

    public static CMDClip newCMD(String inputPath, String outputPath, long start, long end) {
        return new CMDClip(inputPath,outputPath,start,end);
    }

    public static CMDClip asMiddleCMD(long start, long end) {
        return new CMDClip(start,end);
    }

    private void setArguments(long start,long end){
        this.start = start;
        this.end = end;
        startInSec = (int) (start/1000);
        endInSec = (int) (end/1000);
        Log.d(TAG,"裁剪时间 start="+start+" end="+end+" startInSec="+startInSec+" endInSec="+endInSec);
        // Keeps the ffmpeg range at least one second long: start 2000 and end 2900 both truncate
        // to 2, so the end is raised to 3.
        if(endInSec - startInSec < 1){
            endInSec = startInSec + 1;
        }
    }

    @Override
    public void buildCMD() {
        new Builder(this)
                    .start()
                    .appendCutStart(String.valueOf(startInSec))
                    .appendInput(getInput())
                    .appendCutEnd(String.valueOf(endInSec -startInSec))
                    .appendCopyAll()
                    .build(getOutput());
    }

    @Override
    protected int execute() {
        // On API 18 and above the transcoder is tried first with millisecond precision; any
        // Throwable falls back to the ffmpeg command string built by buildCMD.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try {
                new VideoTranscoder().transcodeSync(getInput(),getOutput(),start,end);
                return 0;
            } catch (Throwable e) {
                int ret = FFMpegBridge.ffmpegRun(getValue()); // 原生MP4剪切
                e.printStackTrace();
                return ret;
            }
        }else{
            return FFMpegBridge.ffmpegRun(getValue()); // 原生MP4剪切
        }
    }
}
