/*
 * Composes a video from a list of media paths on its own thread, placing each path as a
 * consecutive five-second clip on a white canvas sized from the first file. Callers set the paths
 * before start. run then builds the Timeline2, adds the clips, configures a MediaExporter and
 * starts it. Exceptions thrown during these steps reach the callback's onError through the
 * main-thread handler. Exporter progress, completion and errors arrive through the inner Listener
 * without that hand-off.
 */
package melrelor.compose;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.mediakit.core.MediaExporter;
import com.jalnelix.android.lib.media.mediakit.core.render.NodeTree;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import com.jalnelix.android.lib.ut.WDUT;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.media2.MediaFile;
import melrelor.image.ListUtils;

/**
 * 按顺序拼接素材的视频合成线程，每段5秒
 */
class BasicVideoComposeThread extends Thread {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File outputFile;
    private final LifeBoxCompose.ComposeCallback callback;
    /**
     * Must be set before start. The first entry fixes the canvas size, and each entry's position
     * in the list fixes its time slot.
     */
    private List<String> paths;
    //画布基本属性
    private int width;
    private int height;
    //渲染器
    private Timeline2 renderer;
    //导出器
    private MediaExporter exporter;

    public BasicVideoComposeThread(File outputFile, LifeBoxCompose.ComposeCallback callback) {
        super("\u200bcom.jalnelix.android.lib.media.create.lifefourbox.compose.VideoComposeThread2");
        this.callback = callback;
        this.outputFile = outputFile;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public void run() {
        // Order matters: the renderer must exist before the background and clips are applied, and
        // the exporter is configured before start7 is called.
        try {
            setupRenderer();
            applyBackground();
            addClips(); //按顺序添加片段
            startExport();
            finishExport();
        } catch (Throwable error) {
            //回调失败
            if (callback != null) {
                mainHandler.post(() -> notifyError(error));
            }
        }
    }

    private void notifyError(Throwable error) {
        callback.onError(error);
    }

    /**
     * Width and height come from the first path only, and later files are placed on that canvas
     * whatever their size. With null or empty paths the renderer stays null, and the exception
     * from the next step is reported through onError. Total duration is fixed at 20000 ms.
     */
    private void setupRenderer() {
        if (paths != null && paths.size() > 0) {
            MediaFile mediaFile = new MediaFile(paths.get(0));
            width = mediaFile.getWidth();
            height = mediaFile.getHeight();
            renderer = new Timeline2(width, height);
            renderer.setDuration(20000); //设置总时长为20秒
        }
    }

    private void applyBackground() {
        renderer.setColor(Color.WHITE);
    }

    private void addClips() {
        if (ListUtils.isEmpty(paths)) {
            return;
        }

        int index = 0; //指定位置
        // The index advances for every entry, including ones addClip skips. A blank path therefore
        // leaves its five-second slot empty rather than shifting later clips earlier.
        for (String path : paths) {
            addClip(path, index++);
        }
    }

    private void addClip(String path, int index) { //添加片段
        if (path == null || TextUtils.isEmpty(path)) {
            return;
        }
        MediaFile mediaFile = new MediaFile(path); //片断

        NodeTree nodeTree = renderer.getRootNode();
        TrimmableClip trimmableClip = new TrimmableClip(mediaFile);
        trimmableClip.setRotation(mediaFile.getRotation());
        trimmableClip.setMuted(false);
        trimmableClip.setEnabled(true);

        trimmableClip.setFitMode(3);

        trimmableClip.setMode(2);
        trimmableClip.setForcedAnimated(false);
        //设置开始结束时间
        trimmableClip.setStartTime(5000 * index);
        trimmableClip.setEndTime(5000 * (index + 1));

        nodeTree.addNode(trimmableClip);
    }

    private void startExport() { //初始化导出器
        // The device model list and the mute flag are read from CloudConfig2, with defaults of an
        // empty list and false. The output goes to the absolute path of outputFile.
        MediaExporter.setDeviceModels(CloudConfig2.getList("exportModeWhiteList", new ArrayList<>())); //配置编码器白名单机型
        exporter = new MediaExporter(renderer);
        exporter.setRotation(3);
        exporter.setMuted(CloudConfig2.getBoolean("exportBlockRetry", false));
        exporter.setOutputPath(outputFile.getAbsolutePath());
        exporter.setListener(new Listener());
    }

    private void finishExport() {
        exporter.start7();
    }

    private class Listener implements MediaExporter.ExportListener {
        //导出错误
        @Override
        public void onError(Exception error) {
            if (callback != null) {
                callback.onError(error);
            }
        }

        //导出进度
        @Override
        public void onProgress(float v) {
            if (callback != null) {
                callback.onProgress(v);
            }
        }

        @Override
        public void onComplete() {
            if (callback != null) {
                callback.onSuccess(outputFile);
            }
        }

        @Override
        public void onSourceFinished() {
            // After the default behaviour, records a video_export_retry event tagged scene
            // lifeBox_2, which separates this pipeline from LifeBoxCompose's lifeBox_1 reports.
            MediaExporter.ExportListener.super.onSourceFinished();
            Map<String, Object> data = new HashMap<>(1);
            data.put("scene", "lifeBox_2");
            WDUT.trackClickEvent("video_export_retry", data);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onRelease() {
        }
    }
}
