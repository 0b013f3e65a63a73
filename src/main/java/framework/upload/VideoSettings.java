package framework.upload;

import android.content.Context;

import com.jalnelix.android.lib.video.base.bean.TailWaterMarkBean;
import com.jalnelix.android.lib.video.base.bean.UploadVideoBean;
import com.jalnelix.android.lib.video.base.bean.WaterMarkBean;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;

/**
 * What one TaskManager run of the older editor does: where the video comes from and goes, whether
 * it and its cover are uploaded, its water marks, and who hears it. getInstance gives fresh
 * settings each time; after the run they hold its outcome.
 */
public class VideoSettings {

    private Context context;
    private boolean uploadVideo;
    private boolean uploadCover = true;
    private boolean waterMarkEnabled = true;
    private int resolution = -1;
    private String videoPath;
    private String outputDir;
    private TXVideoEditer.TXVideoGenerateListener generateListener;
    private UploadListener uploadListener;
    private final List<WaterMarkBean> waterMarks = new ArrayList<>();
    private final List<TailWaterMarkBean> tailWaterMarks = new ArrayList<>();
    private boolean success;
    private UploadVideoBean videoInfo;
    private String localPath;

    public static VideoSettings getInstance() {
        return new VideoSettings();
    }

    public VideoSettings setContext(Context context) {
        this.context = context;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public VideoSettings setUploadVideo(boolean uploadVideo) {
        this.uploadVideo = uploadVideo;
        return this;
    }

    /** Whether the run uploads the video. */
    public boolean shouldUpload() {
        return uploadVideo;
    }

    /** The generated video stays on the device (it is not deleted after the upload). */
    public boolean shouldSavePhoto() {
        return true;
    }

    public boolean shouldDeleteAfterUpload() {
        return false;
    }

    public VideoSettings setUploadCover(boolean uploadCover) {
        this.uploadCover = uploadCover;
        return this;
    }

    public boolean shouldUploadCover() {
        return uploadCover;
    }

    public VideoSettings setWaterMarkEnabled(boolean waterMarkEnabled) {
        this.waterMarkEnabled = waterMarkEnabled;
        return this;
    }

    public VideoSettings setResolution(int resolution) {
        this.resolution = resolution;
        return this;
    }

    public int getResolution() {
        return resolution;
    }

    public VideoSettings setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public VideoSettings setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public VideoSettings setGenerateListener(TXVideoEditer.TXVideoGenerateListener generateListener) {
        this.generateListener = generateListener;
        return this;
    }

    public TXVideoEditer.TXVideoGenerateListener getGenerateListener() {
        return generateListener;
    }

    public VideoSettings setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
        return this;
    }

    public UploadListener getUploadListener() {
        return uploadListener;
    }

    public void addWaterMark(WaterMarkBean waterMark) {
        waterMarks.add(waterMark);
    }

    public void addTailWaterMark(TailWaterMarkBean tailWaterMark) {
        tailWaterMarks.add(tailWaterMark);
    }

    /** The water marks added to these settings, burnt in when the video is generated. */
    public List<WaterMarkBean> getWaterMarks() {
        return waterMarks;
    }

    public List<TailWaterMarkBean> getTailWaterMarks() {
        return tailWaterMarks;
    }

    /** Whether the SDK's own water mark is wanted; the run adds only the marks given here. */
    public boolean isWaterMarkEnabled() {
        return waterMarkEnabled;
    }

    public boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    public UploadVideoBean getVideoInfo() {
        return videoInfo;
    }

    void setVideoInfo(UploadVideoBean videoInfo) {
        this.videoInfo = videoInfo;
    }

    public String getLocalPath() {
        return localPath;
    }

    void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
