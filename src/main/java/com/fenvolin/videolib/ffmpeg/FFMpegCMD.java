/*
 * Runs one ffmpeg-style command per object on a shared single-thread executor and lets commands be
 * chained so each step consumes the previous step's output. A subclass fills input, output and the
 * command string through the nested Builder in its buildCMD. Then run submits execute(). A zero
 * result either posts onSuccess to the main handler or hands the output file to the next command,
 * which is rebuilt and queued behind it. The executor and handler are static, so all instances
 * share one queue and commands run one at a time in submission order.
 */
package com.fenvolin.videolib.ffmpeg;

import android.os.Handler;

import com.fenvolin.videolib.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理视频的功能，都需要继承该类；
 * 需要主线程回调及耗时，所以设计的执行机制如下：
 * 1：异步处理，线程的回调;
 * 2.针对多步执行，在前一步处理结果成功后执行下一步;
 */
public abstract class FFMpegCMD implements IFFMpegCMD{

    protected static final String TAG = FFMpegCMD.class.getSimpleName();

    /**
     * Created when the class is first initialized, so it is bound to that thread's Looper; success
     * callbacks are delivered there.
     */
    private static Handler UIHandler = new Handler();
    /**
     * Shared by every command; with one worker thread, a chained step queued from inside a task
     * starts only after that task returns.
     */
    private static ExecutorService cmdExecutor = Executors.newSingleThreadExecutor();

    /**
     * Command run after this one succeeds; it receives this command's output file as its input.
     */
    private IFFMpegCMD next;
    /**
     * value holds the full command text written by Builder.build and is null until a builder has
     * built this command.
     */
    private String input,output,value;
    private long sTime,eTime;

    protected FFMpegCMD(){
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public IFFMpegCMD setInput(String inputPath) {
        this.input = inputPath;
        return this;
    }

    @Override
    public String getInput() {
        return input;
    }

    @Override
    public IFFMpegCMD setOutput(String outputPath) {
        // The default output name is derived from the input, so input must be set first. For input
        // /sdcard/v.mp4 at time 1234 the generated output is /sdcard/v_1234.mp4; an input without
        // any dot yields _1234.
        if(input==null || input.isEmpty()){
            throw new IllegalArgumentException("必须先设置合法的input路径");
        }
        if(outputPath==null || outputPath.isEmpty()){
            outputPath = getPrefix(input)+"_"+ System.currentTimeMillis()+getSuffix(input);
        }
        this.output = outputPath;
        return this;
    }

    public void setNewOutput(){
        setOutput(null);
    }

    @Override
    public String getOutput() {
        return output;
    }

    @Override
    public void run(final IFFMpegCallback callback){
        // cancel() shuts the executor down; a later run replaces it instead of having the task
        // rejected.
        if(cmdExecutor.isShutdown()){
            cmdExecutor = Executors.newSingleThreadExecutor();
        }
        cmdExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"当前执行命令：\n"+value);
                sTime = System.currentTimeMillis();
                int ret = execute();
                eTime = System.currentTimeMillis();
                Log.d(TAG,getClass().getSimpleName()+" cmdExecutor 耗时："+(eTime-sTime)+"ms");

                // A non-zero status is reported straight from the worker thread, without going
                // through the handler.
                if(ret!=0){ //执行失败
                    if(callback != null) callback.onError(ret);
                }else{      //执行成功，继续执行下一个任务
                    if(next==null){
                        if(callback!=null) UIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(output);
                            }
                        });
                        return;
                    }

                    // The next step starts only if this step really produced its file; otherwise
                    // the chain ends with error -1. next.run is called on the worker thread and
                    // queues the next task behind the current one.
                    if(new File(output).exists()) {
                        String prefix = getPrefix(output);
                        String suffix = getSuffix(output);
                        next.setInput(output);
                        next.setOutput(prefix+"_"+ System.currentTimeMillis()+suffix);
                        next.buildCMD();
                        next.run(callback);
                    }else{
                        if(callback!=null) callback.onError(-1);
                    }
                }
            }
        });
    }

    @Override
    public IFFMpegCMD next(IFFMpegCMD next) {
        this.next = next;
        return this;
    }

    @Override
    public void cancel() {
        if(cmdExecutor!=null){
            // shutdown() accepts no new tasks but lets tasks already queued finish; it does not
            // interrupt a running execute().
            cmdExecutor.shutdown();
        }
    }

    /**
     * Returns the path before its last dot, or an empty string when the path has no dot.
     */
    private String getPrefix(String path){
        if(path==null || path.isEmpty())
            return "";
        // path="/storage/emulated/0/kdvideo/videocapture/f930132554474b01.mp4"
        String ret = "";
        int idx = path.lastIndexOf(".");
        if(idx<0){
            ret = "";
        }else{
            ret = path.substring(0,idx);
        }
        return ret;
    }

    /**
     * Returns the last dot and everything after it, for example .mp4, or an empty string when
     * there is no dot.
     */
    private String getSuffix(String path){
        if(path==null || path.isEmpty())
            return "";
        String retPath = "";
        int index = path.lastIndexOf(".");
        if(index < 0)
            retPath = "";
        else
            retPath= path.substring(index, path.length());
        return retPath;
    }

    /**
     * 执行最终ffmpeg命令。由异步线程执行
     */
    protected abstract int execute();


    /**
     * 命令构建器
     */
    public static class Builder{
        /**
         * Accumulates one command string; each token added with appendWithSpace is followed by a
         * single space.
         */
        private StringBuilder builder = new StringBuilder();
        private FFMpegCMD cmd;

        public Builder(FFMpegCMD cmd){
            this.cmd = cmd;
        }

        public Builder startWithInput(String inputPath){
            appendWithSpace("ffmpeg");
            appendInput(inputPath);
            cmd.input = inputPath;
            return this;
        }

        public Builder start(){
            appendWithSpace("ffmpeg");
            return this;
        }

        /**
         * Also records the path as the command's input so assertArguments can check it.
         */
        public Builder appendInput(String inputPath){
            appendWithSpace("-i");
            appendWithSpace(inputPath);
            cmd.input = inputPath;
            return this;
        }
        public Builder appendCutStart(String startInSec){
            appendWithSpace("-ss");
            appendWithSpace(startInSec);
            return this;
        }
        public Builder appendCutEnd(String endInSec){
            appendWithSpace("-t");
            appendWithSpace(endInSec);
            return this;
        }
        public Builder appendMetadata(){
            appendWithSpace("-metadata:s:v:0");
            return this;
        }
        /**
         * Writes rotate= and the value with no space between them, to follow appendMetadata, e.g.
         * -metadata:s:v:0 rotate=90.
         */
        public Builder appendRotate(String rotate){
            append("rotate=");
            appendWithSpace(rotate);
            return this;
        }
        public Builder appendCopyAll(){
            appendWithSpace("-c copy");
            return this;
        }
        public Builder append(String cmd){
            builder.append(cmd);
            return this;
        }
        public Builder appendWithSpace(String cmd){
            builder.append(cmd);
            builder.append(" ");
            return this;
        }

        /**
         * Output is stored before the check, so a null or empty outputPath throws here. For
         * example,
         * start().appendCutStart("3").appendInput("/a.mp4").appendCutEnd("5").appendCopyAll().build("/b.mp4")
         * leaves value as ffmpeg -ss 3 -i /a.mp4 -t 5 -c copy -y /b.mp4, where -y lets ffmpeg
         * overwrite /b.mp4.
         */
        public FFMpegCMD build(String outputPath){
            cmd.output = outputPath;
            assertArguments();
            appendWithSpace("-y");
            append(outputPath);
            cmd.value = builder.toString();
            return cmd;
        }

        private void assertArguments(){
            if(isEmpty(cmd.getInput()))
                throw new IllegalArgumentException("FFMpegCMD video input path is empty!");
            if(isEmpty(cmd.getOutput()))
                throw new IllegalArgumentException("FFMpegCMD video output path is empty!");
        }

        private boolean isEmpty(String str){
            return str==null || str.isEmpty();
        }
    }
}
