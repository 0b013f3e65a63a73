/*
 * Holds the recording, upload, GIF, watermark and callback settings that the video screens read,
 * through setters that each return the same object for chaining. create hands out one shared
 * instance and only overwrites its scope, so values set by an earlier caller stay in place unless
 * copy is used first to take a separate shallow clone. A few public static timing values sit
 * beside the per-instance settings and are shared by every instance and copy. The GIF and
 * extra-config getters create defaults on first use, while most other object getters return null
 * until their setter runs.
 */
package com.jalnelix.android.lib.video.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.lib.video.base.bean.ExtraConfig;
import com.jalnelix.android.lib.video.base.bean.GifBuilder;
import com.jalnelix.android.lib.video.base.bean.UploadVideoBean;

/**
 * @description VideoCore外部配置信息，如需设置相关内容请注意类中空指针合法性检查，防止程序崩溃
 */
public class VideoCoreBuilder implements Cloneable {

    private int maxVideoLength = 10;        //最大录制时长（默认10秒）
    private int minVideoLength = 3;         //最小录制时长(默认3秒)
    /**
     * Copied from maxVideoLength once, when the object is built, so it starts at 10; a later
     * setMaxVideoLength does not change it.
     */
    private int maxUploadVideoLength = maxVideoLength; //最大发布时视频的时长(默认等于最大录制时长)
    /**
     * Static and shared by every instance and copy; both getTimeoutForDuration and
     * getAdjustedUploadLength compare against it.
     */
    public static int durationThreshold = 180;
    public static int shortTimeoutMs = 3 * 1000;
    /**
     * Computed once when the class loads, so it is 6000 and stays 6000 even if shortTimeoutMs is
     * changed later.
     */
    public static int longTimeoutMs = 2 * shortTimeoutMs;
    public static int sampleIntervalMs = 200;
    /**
     * Returns longTimeoutMs / 2 once duration reaches durationThreshold and longTimeoutMs below
     * it: with the defaults, 180 or more gives 3000 and 179 gives 6000. The duration is compared
     * as a plain number in whatever unit the caller passes.
     */
    public static int getTimeoutForDuration(long duration) {
        return duration >= durationThreshold ? longTimeoutMs / 2 : longTimeoutMs;
    }

    /**
     * Private, so instances come only from create or copy.
     */
    private VideoCoreBuilder() {
    }

    private static VideoCoreBuilder instance;

    /**
     * Lazily makes the one shared instance and sets its scope on every call, so a second call with
     * another scope changes the scope seen by holders of the first result. All other fields keep
     * their values between calls.
     */
    public static VideoCoreBuilder create(String scope) {
        if (instance == null) {
            instance = new VideoCoreBuilder();
        }
        return instance.setScope(scope);
    }

    /**
     * Takes a shallow field-by-field clone: primitives and strings are independent, but
     * gifBuilder, extraConfig and every listener or delegate are shared with the original, so
     * configGif on the copy also changes an existing GifBuilder of the original. The class
     * implements Cloneable, so the catch is not expected to run; if it did, a fresh instance with
     * default values is returned instead of null.
     */
    public VideoCoreBuilder copy() {
        VideoCoreBuilder builder = null;
        try {
            builder = (VideoCoreBuilder) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return builder == null ? new VideoCoreBuilder() : builder;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Boxed, so setEnabled(null) makes getEnabled return null, and a caller that unboxes the
     * result must allow for that.
     */
    private Boolean enabled = false;

    public VideoCoreBuilder setEnabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    @Deprecated
    public enum VideoCoreType {
        VD_CORE,
        TX_CORE
    }

    /**
     * 获取最大录制时长
     */
    public int getMaxVideoLength() {
        return maxVideoLength;
    }

    /**
     * 设置最大录制时长,默认10秒
     *
     * @param maxVideoLength 最大录制时长,单位:S
     */
    public VideoCoreBuilder setMaxVideoLength(int maxVideoLength) {
        this.maxVideoLength = maxVideoLength;
        return this;
    }

    /**
     * 获取最小录制时长
     */
    public int getMinVideoLength() {
        return minVideoLength;
    }

    /**
     * 设置最小录制时长,默认3秒
     *
     * @param minVideoLength 最小录制时长,单位:S
     */
    public VideoCoreBuilder setMinVideoLength(int minVideoLength) {
        this.minVideoLength = minVideoLength;
        return this;
    }

    /**
     * 获取最大上传时长
     */
    public int getMaxUploadVideoLength() {
        return maxUploadVideoLength;
    }

    /**
     * 设置最大上传视频时长,默认等于最大录制时长
     */
    public VideoCoreBuilder setMaxUploadVideoLength(int maxUploadVideoLength) {
        this.maxUploadVideoLength = maxUploadVideoLength;
        return this;
    }

    /**
     * Never returns less than durationThreshold: any max upload length up to 180 gives 180, and
     * anything above is doubled, so 10 gives 180 and 200 gives 400.
     */
    public int getAdjustedUploadLength() {
        return getMaxUploadVideoLength() <= durationThreshold ? durationThreshold : getMaxUploadVideoLength() * 2;
    }

    private String scope;

    public String getScope() {
        return scope;
    }

    public VideoCoreBuilder setScope(String scope) {
        this.scope = scope;
        return this;
    }

    private String tempDir;

    public String getTempDir() {
        return tempDir;
    }

    public VideoCoreBuilder setTempDir(String tempDir) {
        this.tempDir = tempDir;
        return this;
    }

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public VideoCoreBuilder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    private GifBuilder gifBuilder;

    /**
     * Only the first call creates the GifBuilder through GifBuilder.config; later calls update the
     * existing one in place, which also reaches any copy that shares it.
     */
    public VideoCoreBuilder configGif(int fps, float duration, int width) {
        if (gifBuilder == null) {
            gifBuilder = GifBuilder.config(fps, duration, width);
        } else {
            gifBuilder.setGifFps(fps);
            gifBuilder.setGifDuration(duration);
            gifBuilder.setGifWidth(width);
        }
        return this;
    }

    /**
     * Never returns null: with no earlier configGif it creates a GifBuilder with its no-argument
     * defaults and keeps it for later calls.
     */
    public GifBuilder getGifBuilder() {
        if (gifBuilder == null) {
            gifBuilder = new GifBuilder();
        }
        return gifBuilder;
    }

    private framework.video.VideoResultListener resultListener;

    public framework.video.VideoResultListener getResultListener() {
        return resultListener;
    }

    public VideoCoreBuilder setResultListener(framework.video.VideoResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    private framework.video.VideoStateListener startListener;

    public framework.video.VideoStateListener getStartListener() {
        return startListener;
    }

    public VideoCoreBuilder setStartListener(framework.video.VideoStateListener startListener) {
        this.startListener = startListener;
        return this;
    }

    private framework.video.VideoStateListener stopListener;

    public framework.video.VideoStateListener getStopListener() {
        return stopListener;
    }

    public VideoCoreBuilder setStopListener(framework.video.VideoStateListener stopListener) {
        this.stopListener = stopListener;
        return this;
    }

    private UploadCallback uploadCallback;

    public UploadCallback getUploadCallback() {
        return uploadCallback;
    }

    public VideoCoreBuilder setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
        return this;
    }

    private UploadProgressCallback progressCallback;

    public UploadProgressCallback getProgressCallback() {
        return progressCallback;
    }

    public VideoCoreBuilder setProgressCallback(UploadProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
        return this;
    }

    private ExtraConfig extraConfig;

    /**
     * Creates and stores an empty ExtraConfig on first read, so callers can change its fields
     * without a null check; after setExtraConfig(null) the next read creates a new one.
     */
    public ExtraConfig getExtraConfig() {
        if (extraConfig == null) {
            extraConfig = new ExtraConfig();
        }

        return extraConfig;
    }

    public VideoCoreBuilder setExtraConfig(ExtraConfig extraConfig) {
        this.extraConfig = extraConfig;
        return this;
    }

    private ThumbnailProvider thumbnailProvider;

    public ThumbnailProvider getThumbnailProvider() {
        return thumbnailProvider;
    }

    public VideoCoreBuilder setThumbnailProvider(ThumbnailProvider thumbnailProvider) {
        this.thumbnailProvider = thumbnailProvider;
        return this;
    }

    private boolean debug;
    private String txLicense;
    private String txKey;
    private com.jalnelix.android.lib.video.base.upload.FileUploadCallback fileUploadCallback;
    private com.jalnelix.android.lib.video.base.upload.UploadDelegate videoUploadDelegate;
    private com.jalnelix.android.lib.video.base.upload.UploadDelegate imageUploadDelegate;
    private VideoUploadSuccessListener videoUploadSuccessListener;
    private OnCoverCallBack onCoverCallBack;

    public boolean isDebug() {
        return debug;
    }

    public VideoCoreBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getTxLicense() {
        return txLicense;
    }

    public String getTxKey() {
        return txKey;
    }

    /**
     * License and key are always set together; there is no separate setter for either.
     */
    public VideoCoreBuilder setTxLicence(String txLicense, String txKey) {
        this.txLicense = txLicense;
        this.txKey = txKey;
        return this;
    }

    public com.jalnelix.android.lib.video.base.upload.FileUploadCallback getFileUploadCallback() {
        return fileUploadCallback;
    }

    public VideoCoreBuilder setFileUploadCallback(com.jalnelix.android.lib.video.base.upload.FileUploadCallback fileUploadCallback) {
        this.fileUploadCallback = fileUploadCallback;
        return this;
    }

    public com.jalnelix.android.lib.video.base.upload.UploadDelegate getVideoUploadDelegate() {
        return videoUploadDelegate;
    }

    public VideoCoreBuilder setVideoUploadDelegate(com.jalnelix.android.lib.video.base.upload.UploadDelegate videoUploadDelegate) {
        this.videoUploadDelegate = videoUploadDelegate;
        return this;
    }

    public com.jalnelix.android.lib.video.base.upload.UploadDelegate getImageUploadDelegate() {
        return imageUploadDelegate;
    }

    public VideoCoreBuilder setImageUploadDelegate(com.jalnelix.android.lib.video.base.upload.UploadDelegate imageUploadDelegate) {
        this.imageUploadDelegate = imageUploadDelegate;
        return this;
    }

    public VideoUploadSuccessListener getVideoUploadSuccessListener() {
        return videoUploadSuccessListener;
    }

    public VideoCoreBuilder setVideoUploadSuccessListener(VideoUploadSuccessListener videoUploadSuccessListener) {
        this.videoUploadSuccessListener = videoUploadSuccessListener;
        return this;
    }

    public OnCoverCallBack getOnCoverCallBack() {
        return onCoverCallBack;
    }

    public VideoCoreBuilder setOnCoverCallBack(OnCoverCallBack onCoverCallBack) {
        this.onCoverCallBack = onCoverCallBack;
        return this;
    }

    private WaterMarkBuilder waterMarkBuilder;

    /** Makes the water marks of the generated video; none unless set. */
    public WaterMarkBuilder getWaterMarkBuilder() {
        return waterMarkBuilder;
    }

    public VideoCoreBuilder setWaterMarkBuilder(WaterMarkBuilder waterMarkBuilder) {
        this.waterMarkBuilder = waterMarkBuilder;
        return this;
    }

    public interface WaterMarkBuilder {
        Bitmap buildWaterMark(int videoWidth, int videoHeight, Context context);

        Bitmap buildTailWaterMark(int videoWidth, int videoHeight, Context context);
    }

    public interface VideoUploadSuccessListener {
        void onUploadCallback(UploadVideoBean uploadVideoBean);
    }

    public interface OnCoverCallBack {
        void onCoverSelected(long coverTime, String videoPath);
    }

    //当前作用域中间接受返回值的回调
    public interface ResultCallback {
        void onResult(Context context, int resultCode);
    }

    public interface ThumbnailProvider {
        Bitmap createThumbnail(int length, int position, Context context);
        Bitmap createPreview(int length, int position, Context context);
    }

    /**
     * 视频上传回调
     */
    public interface UploadCallback {
        void onUploaded(UploadVideoBean uploadVideoBean);
    }

    /**
     * 视频上传进度监听回调
     */
    public interface UploadProgressCallback {
        void onProgress(long current, String busiId);    //回调文件上传进度
    }

    /**
     * Lists only the three lengths and the scope; listeners, paths and all other settings are left
     * out.
     */
    @Override
    public String toString() {
        return "VideoCoreBuilder{" +
                "maxVideoLength=" + maxVideoLength +
                ", minVideoLength=" + minVideoLength +
                ", maxUploadVideoLength=" + maxUploadVideoLength +
                ", scope='" + scope + '\'' +
                '}';
    }
}
