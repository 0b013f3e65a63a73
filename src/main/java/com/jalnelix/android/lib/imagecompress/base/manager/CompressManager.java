/*
 * Runs queued image compression requests, each through one pipeline: detect the source format or
 * take it from a Bitmap's config, fill in default options and output target, pre-decode to reserve
 * decode memory, decode, reserve encode memory, open the output and let a compression engine write
 * it. Every request yields a CompressResult, success or error, so one failure does not stop the
 * others unless the synchronous caller asks. A single state field goes idle, compressing,
 * complete, or to cancel, and compress checks it at fixed points. Config holds the factories,
 * checker, per-format defaults and memory managers that requests read; track listeners hear each
 * stage.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalnelix.android.lib.imagecompress.base.FilePathUtil;
import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.MediaFileCompatUtil;
import com.jalnelix.android.lib.imagecompress.base.Utils;
import com.jalnelix.android.lib.imagecompress.base.decoder.DecodeFactory;
import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.decoder.PreDecodeImageInfo;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressCallback;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngineFactory;
import com.jalnelix.android.lib.imagecompress.base.engine.EngineCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.error.AllocMemFailedException;
import com.jalnelix.android.lib.imagecompress.base.error.DecoderNotSupportException;
import com.jalnelix.android.lib.imagecompress.base.error.EngineNotSupportException;
import com.jalnelix.android.lib.imagecompress.base.error.FormatNotSupportException;
import com.jalnelix.android.lib.imagecompress.base.executor.DefaultCompressExecutor;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormatChecker;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressInputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.FileCompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.MarkableFileInputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.MemoryAllocManager;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.source.BitmapImageData;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.EncodeImageSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Implements LifecycleListener only to react to destroy; start and stop are ignored.
 */
public class CompressManager implements LifecycleListener {

    /**
     * The states are distinct bits so checkState can accept a set of states as one mask: IDLE 1,
     * COMPRESSING 2, COMPLETE 4, CANCEL 8.
     */
    private static final int COMPRESS_STATE_IDLE = 0x01;
    private static final int COMPRESS_STATE_COMPRESSING = 0x01 << 1;
    private static final int COMPRESS_STATE_COMPLETE = 0x01 << 2;
    private static final int COMPRESS_STATE_CANCEL = 0x01 << 3;

    private Context context;
    private Lifecycle lifecycle;

    /**
     * Requests queued by the addRequest methods; a run iterates a snapshot taken from it, and
     * nothing here ever removes entries.
     */
    private List<CompressRequest> compressRequestList;
    /**
     * Listeners are called from whichever thread runs compress; copy-on-write iteration lets
     * listeners be added or removed while a notify loop is running.
     */
    private List<CompressTrackListener> compressTrackListenerList;

    /**
     * Current run state, one of the COMPRESS_STATE_* bits; every read and write of it happens
     * under the manager's monitor.
     */
    private int compressState;

    /**
     * When set, requests without their own options take the defaults stored for this format
     * instead of those for the source format; the output format still comes from those options'
     * getCompressFormat.
     */
    private ImageFormat forceDefaultCompressFormat;

    // 配置信息
    private Config config;

    /**
     * Context is not checked for null, but the file branches that query or create media URIs on
     * Android 10 and later depend on it. Registering with the lifecycle means its destroy later
     * cancels this manager; when LogUtils reports debug, a logging track listener is attached too.
     */
    public CompressManager(Config config, Lifecycle lifecycle, Context context) {
        if (config == null) {
            throw new IllegalArgumentException("config should not be null");
        }

        if (lifecycle == null) {
            throw new IllegalArgumentException("lifecycle should not be null");
        }
        this.context = context;
        this.config = config;
        this.lifecycle = lifecycle;

        compressState = COMPRESS_STATE_IDLE;

        lifecycle.addListener(this);

        if (LogUtils.isDebug()) {
            addCompressTrackListener(new CompressLogTrack());
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Unregisters first, then moves an idle or running manager to cancel; requests already inside
     * compress fail at their next cancel checkpoint.
     */
    @Override
    public void onDestroy() {
        lifecycle.removeListener(this);
        cancel();
    }

    // 更新CompressManager配置
    public CompressManager updateConfig(Config config) {
        // A null argument is ignored. Otherwise the given config is copied into the existing
        // Config object rather than replacing it, so holders of getConfig see the change;
        // Config.update clones the factories and default options.
        if (config == null) {
            return this;
        }

        this.config.update(config);
        return this;
    }

    // 获取CompressManager配置信息
    public Config getConfig() {
        // Returns the live Config, so edits made through it affect later requests of this manager.
        return config;
    }


    // 添加CompressRequest任务（path）
    public CompressManager addRequest(String path) {
        // new File does not check that the path exists; a missing file surfaces later as an error
        // result for that request.
        return addRequest(CompressRequest.from(new File(path)));
    }

    // 添加CompressRequest任务（file）
    public CompressManager addRequest(File file) {
        return addRequest(CompressRequest.from(file));
    }

    // 添加CompressRequest任务
    public CompressManager addRequest(CompressRequest compressRequest) {
        if (compressRequestList == null) {
            compressRequestList = new ArrayList<>();
        }

        // Duplicates are kept; adding the same request twice compresses it twice.
        compressRequestList.add(compressRequest);
        return this;
    }

    // 添加CompressRequests任务
    public CompressManager addRequestList(List<CompressRequest> compressRequest) {
        if (compressRequestList == null) {
            compressRequestList = new ArrayList<>();
        }

        // A null list makes addAll throw NullPointerException.
        compressRequestList.addAll(compressRequest);
        return this;
    }


    // 设置CompressEngine工厂
    public CompressManager setCompressEngineFactory(CompressEngineFactory compressEngineFactory) {
        // These setters write straight into the shared Config, so they affect every request of the
        // next run, including requests already queued.
        config.engineFactory = compressEngineFactory;
        return this;
    }

    // 设置默认输出类型
    public CompressManager setDefaultOutputType(CompressResult.OutputType outputType) {
        config.defaultOutputType = outputType;
        return this;
    }

    // 设置默认文件输出目录
    public CompressManager setDefaultOutputDir(String dirPath) {
        config.defaultOutDirPath = dirPath;
        return this;
    }

    //设置解码器工厂
    public CompressManager setDecodeFactory(DecodeFactory decodeFactory) {
        config.decodeFactory = decodeFactory;
        return this;
    }


    // 设置图片输出默认参数
    public CompressManager setDefaultCompressOptions(ImageFormat imageFormat, CompressOptions compressOptions) {
        // Replaces any earlier default for that format; the options object is stored as given, and
        // later maxWidth, quality and similar calls change it in place.
        config.defaultOps.put(imageFormat, compressOptions);
        return this;
    }


    // 设置ImageFormatChecker
    public CompressManager setImageFormatChecker(ImageFormatChecker imageFormatChecker) {
        config.imageFormatChecker = imageFormatChecker;
        return this;
    }

    // 设置解码内存分配管理器
    public CompressManager setDecodeMemMgr(MemoryAllocManager memAllocManager) {
        config.decodeMemMgr = memAllocManager;
        return this;
    }

    // 设置压缩内存分配管理器
    public CompressManager setCompressMemMgr(MemoryAllocManager memAllocManager) {
        config.compressMemMgr = memAllocManager;
        return this;
    }

    // 添加CompressTrack
    public CompressManager addCompressTrackListener(CompressTrackListener compressTrackListener) {
        // Created on first add; while it is null every notify method returns at once.
        if (compressTrackListenerList == null) {
            compressTrackListenerList = new CopyOnWriteArrayList<>();
        }

        compressTrackListenerList.add(compressTrackListener);
        return this;
    }

    // 移除CompressTrack
    public CompressManager removeCompressTrackListener(CompressTrackListener compressTrackListener) {
        // Removing a listener that was never added, or before any add, changes nothing.
        if (compressTrackListenerList == null) {
            return this;
        }

        compressTrackListenerList.remove(compressTrackListener);
        return this;
    }

    // 选择当前执行批次所有图片都转换为某种格式。
    public CompressManager convertDefaultCompressTo(ImageFormat imageFormat) {
        // Passing null goes back to choosing defaults by source format.
        forceDefaultCompressFormat = imageFormat;
        return this;
    }

    public CompressManager maxWidth(int maxWidth) {
        // The batch setters below only touch the per-format defaults in Config, so requests that
        // bring their own CompressOptions keep their values, and formats added afterwards through
        // setDefaultCompressOptions are not changed.
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxWidth(maxWidth);
            }
        }
        return this;
    }

    public CompressManager maxHeight(int maxHeight) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxHeight(maxHeight);
            }
        }
        return this;
    }


    public CompressManager maxArea(int maxArea) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxArea(maxArea);
            }
        }
        return this;
    }

    /**
     * Bounds both edges and the area by one number, e.g. maxEdge 1080 gives max width 1080, max
     * height 1080 and max area 1166400; the int product wraps for maxEdge above 46340. It also
     * sets scale strategy 1, overriding an earlier scaleStrategy call, while a later one overrides
     * this.
     */
    public CompressManager maxImageSize(int maxEdge) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxWidth(maxEdge);
                options.setMaxHeight(maxEdge);
                options.setMaxArea(maxEdge * maxEdge);
                options.setScaleStrategy(1);
            }
        }
        return this;
    }

    public CompressManager autoRotate(boolean autoRotate) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setAutoRotate(autoRotate);
            }
        }
        return this;
    }

    public CompressManager maxFileSize(long maxFileSize) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxFileSize(maxFileSize);
            }
        }
        return this;
    }

    public CompressManager quality(int quality) {
        for (CompressOptions options : config.defaultOps.values()) {
            // Only quality-based options take this value; other option types are skipped, and null
            // entries fail instanceof so they need no separate check.
            if (options instanceof QualityCompressOptions) {
                ((QualityCompressOptions) options).setQuality(quality);
            }
        }
        return this;
    }

    public CompressManager scaleStrategy(int scaleStrategy) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setScaleStrategy(scaleStrategy);
            }
        }
        return this;
    }

    // 执行压缩任务，返回第一个结果。
    public CompressResult compressSingleSync() {
        // Runs every queued request, not only the first, and returns null only when the result
        // list is empty.
        List<CompressResult> compressResultList = compressSync();
        if (compressResultList.isEmpty()) {
            return null;
        }

        return compressResultList.get(0);
    }

    // 执行所有压缩任务。
    public List<CompressResult> compressSync() {
        return compressSync(false);
    }

    /**
     * Runs on the caller's thread and returns results in request order. With onErrorFailedCompress
     * true the loop stops after the first failed result, which is still included, so the list can
     * be shorter than the queue.
     */
    public List<CompressResult> compressSync(boolean onErrorFailedCompress) {
        // The check and the move to compressing happen under one lock, so two concurrent starts
        // cannot both leave idle. Allowed entry states are idle and cancel (mask 9); compressing
        // gives 2&9=0 and complete gives 4&9=0, both differ from the state and throw, so a manager
        // runs one batch. Starting from cancel keeps the state at cancel, so each request fails at
        // its first checkCancel.
        synchronized (this) {
            checkState(COMPRESS_STATE_IDLE | COMPRESS_STATE_CANCEL);
            if (compressState == COMPRESS_STATE_IDLE) {
                compressState = COMPRESS_STATE_COMPRESSING;
            }
        }

        List<CompressRequest> requestList = Utils.getSnapshot(compressRequestList);
        // An empty queue still moves the state to complete, so the manager cannot be started
        // again.
        if (requestList.isEmpty()) {
            compressComplete();
            return new ArrayList<>();
        }

        List<CompressResult> resultList = new ArrayList<>();

        for (CompressRequest compressRequest : requestList) {
            CompressResult compressResult = compress(compressRequest);
            resultList.add(compressResult);
            if (!compressResult.isSuccess() && onErrorFailedCompress) {
                break;
            }
        }

        // Moves compressing to complete; a cancel that arrived during the loop stays recorded as
        // cancel.
        compressComplete();
        return resultList;
    }

    /**
     * Uses DefaultCompressExecutor's compress executor for the work and its other executor for the
     * callback.
     */
    public void compressAsync(CompressCallback callback) {
        compressAsync(DefaultCompressExecutor.getCompressExecutor(), DefaultCompressExecutor.getMainExectuor(), callback);
    }

    /**
     * Each request becomes its own task on compressExecutor, so requests may run in parallel and
     * results arrive in completion order, not request order. The callback fires once, after the
     * last task adds its result; with a null notifyExecutor it runs on that worker thread. The
     * method returns as soon as the tasks are queued.
     */
    public void compressAsync(final Executor compressExecutor, final Executor notifyExecutor,
                              final CompressCallback callback) {

        synchronized (this) {
            checkState(COMPRESS_STATE_IDLE | COMPRESS_STATE_CANCEL);
            if (compressState == COMPRESS_STATE_IDLE) {
                compressState = COMPRESS_STATE_COMPRESSING;
            }
        }

        final List<CompressRequest> requestList = Utils.getSnapshot(compressRequestList);
        // With nothing queued the callback still fires, with an empty list, so the caller gets its
        // single callback in this case too.
        if (requestList == null || requestList.isEmpty()) {
            compressComplete();

            if (notifyExecutor == null) {
                callback.onCompressResult(new ArrayList<CompressResult>());
            } else {
                notifyExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompressResult(new ArrayList<CompressResult>());
                    }
                });
            }

            return;
        }


        // Shared by all tasks and guarded by its own monitor for the add and the size check.
        final List<CompressResult> resultList = new ArrayList<>();
        for (final CompressRequest compressRequest : requestList) {
            compressExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CompressResult compressResult = compress(compressRequest);
                    boolean notify = false;
                    // Adding and comparing the size in one locked block means exactly one task
                    // sees the count reach requestList.size(), e.g. with 3 requests only the task
                    // that adds the third result notifies.
                    synchronized (resultList) {
                        resultList.add(compressResult);
                        // 所有任务完成后才回调
                        if (resultList.size() == requestList.size()) {
                            notify = true;
                        }
                    }

                    if (notify) {
                        // The state is set to complete before the callback is called or posted.
                        compressComplete();

                        if (notifyExecutor == null) {
                            callback.onCompressResult(resultList);
                        } else {
                            notifyExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback receives the same list object the tasks filled;
                                    // no task adds to it after the last one has notified.
                                    callback.onCompressResult(resultList);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    // 取消任务
    public synchronized void cancel() {
        // A complete manager stays complete; cancel is recorded only from idle or running. It does
        // not interrupt a stage in progress but is seen at the next checkCancel inside compress,
        // or makes a later start run every request into an error.
        if (compressState == COMPRESS_STATE_IDLE || compressState == COMPRESS_STATE_COMPRESSING) {
            compressState = COMPRESS_STATE_CANCEL;
        }
    }

    /**
     * Runs one request through the whole pipeline and reports every Throwable, Errors included, as
     * an error result after listeners are told. decodeMemSize and compressMemSize grow only after
     * a successful alloc, so the finally block frees exactly what this request reserved, or 0.
     */
    private CompressResult compress(CompressRequest compressRequest) {
        long decodeMemSize = 0;
        long compressMemSize = 0;

        EncodeImageSource encodeSource = null;
        DecodeImageSource decodeSource = null;
        CompressInputStream compressInputStream = null;
        CompressOutputStream compressOutputStream = null;
        // Collects formats, sizes and timings as stages finish; listeners receive this same object
        // at each notify, so it is only partly filled when early stages report.
        CompressTrackInfo compressTrackInfo = new CompressTrackInfo();
        CompressEngine compressEngine;
        PreDecodeImageInfo preDecodeImageInfo;
        ImageFormat compressFormat = null;
        ImageFormat imgFormat = null;
        String finalOutputPath = null;

        try {

            if (compressRequest == null) {
                throw new IllegalArgumentException("CompressRequest should not be null");
            }

            // Work is done on a clone so the options, output type and output path filled in below
            // stay off the caller's request; the result still reports the original request, and
            // filterRequest shows listeners the clone.
            CompressRequest clone = compressRequest.clone();
            compressTrackInfo.filterRequest = clone;

            notifyCompressStart(compressTrackInfo);

            // First cancel checkpoint, before any stream is opened or memory reserved.
            checkCancel();

            // 检查配置信息参数，不满足条件抛出异常
            checkConfig();

            // deltaTime sums pre-decode, decode, encode-size prediction and
            // output-open-plus-compress times; for a Bitmap source only the last two count.
            long deltaTime = 0;
            long start = 0;

            // source -> bitmap
            if (clone.getSourceType() == CompressRequest.SourceType.Bitmap) {

                // A Bitmap source skips format detection and decoding; its pixel config picks the
                // defaults. srcImgFormat stays unset and imgFormat stays null, so the later
                // getCompressFormat call receives null.
                Bitmap bitmap = (Bitmap) clone.getSource();

                updateCompressRequestByDefault(bitmap, clone);

                decodeSource = new DecodeImageSource(new BitmapImageData(bitmap));

            } else if (clone.getSourceType() == CompressRequest.SourceType.File ||
                    clone.getSourceType() == CompressRequest.SourceType.InputStream) {

                if (clone.getSourceType() == CompressRequest.SourceType.File) {
                    String filePath = ((File) clone.getSource()).getPath();
                    // 源文件， 检查文件格式，选择解码器
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && !FilePathUtil.isPrivateFile(context, filePath)) {
                        Uri uri = MediaFileCompatUtil.Query.contentUri(context, filePath);
                        if (uri == null) {
                            throw new IllegalArgumentException("inputPath: " + filePath + " not support");
                        }
                        ContentResolver resolver = context.getContentResolver();
                        // BufferedInputStream supports mark and reset, which the rewinds below
                        // depend on.
                        BufferedInputStream buffer = new BufferedInputStream(resolver.openInputStream(uri));
                        compressInputStream = new CompressInputStream(buffer);
                    } else {
                        // Other file paths use a markable file stream for the same rewinds.
                        compressInputStream =
                                new CompressInputStream(new MarkableFileInputStream(
                                        new FileInputStream((File) clone.getSource())));
                    }

                } else {
                    // A caller-supplied InputStream is wrapped as it is and stays owned by the
                    // caller: the failure path closes only file-based input.
                    compressInputStream = new CompressInputStream(((InputStream) clone.getSource()));
                }


                // The buffer size comes from the format checker; read may return fewer bytes than
                // that, so determineFormat is given the real count.
                byte[] header = new byte[config.imageFormatChecker.getHeaderSize()];
                boolean markSupported = compressInputStream.markSupported();

                if (markSupported) {
                    // Marking with the largest limit lets the stream be reset to its start after
                    // the header read and after the pre-decode, however much they consume.
                    compressInputStream.mark(Integer.MAX_VALUE);
                }

                int read = compressInputStream.read(header);

                // 1. 检查图片格式，异常抛出
                ImageFormat parsedImgFormat = config.imageFormatChecker.determineFormat(header, read);
                // The fingerprint hex-encodes the whole header buffer, including any bytes past
                // read that stay zero, two digits per byte, e.g. bytes 0x0a and 0xff give 0aff.
                if (parsedImgFormat == ImageFormat.UNKNOWN) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("From Source Header: ");
                    for (byte b : header) {
                        stringBuilder.append(String.format("%02x", b));
                    }
                    String fingerPrint = stringBuilder.toString();
                    throw new FormatNotSupportException(parsedImgFormat, fingerPrint);
                }

                imgFormat = parsedImgFormat;
                compressTrackInfo.srcImgFormat = parsedImgFormat;

                notifyImageFormatCheck(compressTrackInfo);

                // 默认参数更新
                updateCompressRequestByDefault(imgFormat, clone);

                // 2. 预测解码内存分配
                ImageDecoder imageDecoder = config.decodeFactory.getDecoder(imgFormat);

                if (imageDecoder == null) {
                    throw new DecoderNotSupportException(imgFormat);
                }

                compressTrackInfo.decoder = imageDecoder;

                // Rewinds to the mark so the pre-decode reads from the first byte, header
                // included.
                compressInputStream.reset();
                encodeSource = new EncodeImageSource(compressInputStream);

                start = System.currentTimeMillis();
                // Pre-decode yields the memory the decode will need, so it can be reserved before
                // decoding and a request over the decode budget fails before it decodes.
                preDecodeImageInfo = imageDecoder.preDecode(encodeSource, imgFormat, clone.getCompressOptions());
                deltaTime = System.currentTimeMillis() - start;

                // The size is added to decodeMemSize only when alloc succeeds, so a failed alloc
                // leads the finally block to free 0.
                if (config.decodeMemMgr.alloc(preDecodeImageInfo.getSize(), true)) {
                    decodeMemSize += preDecodeImageInfo.getSize();
                } else {
                    throw new AllocMemFailedException(preDecodeImageInfo.getSize(), "decode");
                }

                // 在内存分配成功的情况下检查用户是否取消了任务
                checkCancel();

                // 3. 解码图片
                start = System.currentTimeMillis();
                // Rewinds again because pre-decode consumed part of the stream and decode must
                // also start from the first byte.
                compressInputStream.reset();
                decodeSource = imageDecoder.decode(encodeSource, imgFormat, clone.getCompressOptions(),
                        preDecodeImageInfo);
                // The input is no longer needed once decoded, so it is closed here rather than at
                // the end.
                compressInputStream.close();
                long decodeTime = System.currentTimeMillis() - start;

                compressTrackInfo.decodeTime = decodeTime;
                compressTrackInfo.sourceSize = compressInputStream.getReadSize();

                deltaTime += decodeTime;
                notifyImageDecode(compressTrackInfo);
            } else {
                // Any other source type, or a null one, fails the request here.
                throw new IllegalArgumentException("CompressRequest's source: " + clone.getSource() + " not support");
            }

            // Cancel checkpoint after decoding and before an engine is chosen or encode memory
            // reserved.
            checkCancel();

            // 4. 选择压缩格式
            imgFormat = clone.getCompressOptions().getCompressFormat(imgFormat);
            // compressFormat keeps the chosen output format for the result, while imgFormat is
            // reused for the engine lookup and the output extension.
            compressFormat = imgFormat;

            compressTrackInfo.compressImgFormat = imgFormat;
            compressTrackInfo.sourceWidth = decodeSource.getImageData().getWidth();
            compressTrackInfo.sourceHeight = decodeSource.getImageData().getHeight();

            // 5. 预测编码内存
            compressEngine = config.engineFactory.getCompressEngine(imgFormat);
            // A missing engine for the output format fails the request before any encode memory is
            // reserved.
            if (compressEngine == null) {
                throw new EngineNotSupportException(imgFormat);
            }

            compressTrackInfo.compressEngine = compressEngine;

            start = System.currentTimeMillis();
            // The engine predicts its memory from the decoded source, options and output type; as
            // with decoding, the amount is recorded in compressMemSize only when alloc succeeds.
            long predifctMemSize =
                    compressEngine.preCmpMemSize(decodeSource, clone.getCompressOptions(), clone.getOutputType());
            deltaTime += System.currentTimeMillis() - start;

            if (config.compressMemMgr.alloc(predifctMemSize, true)) {
                compressMemSize += predifctMemSize;
            } else {
                throw new AllocMemFailedException(predifctMemSize, "compress");
            }

            // Last cancel checkpoint before any output is opened, so a cancel up to here leaves no
            // output behind.
            checkCancel();

            // Opening the output is timed together with the compression itself.
            start = System.currentTimeMillis();
            switch (clone.getOutputType()) {
                // The request's own stream is written directly; the failure path leaves it open.
                case OutputStream:
                    compressOutputStream = clone.getOutputStream();
                    break;
                case FilePath:
                    // The extension may be appended here, so the final file name follows the
                    // output format, not the source format.
                    finalOutputPath = getOutputPath(clone, imgFormat);

                    // On Android 10 and later a path that FilePathUtil.isPrivateFile rejects is
                    // written through a new media content URI built from the path's name and
                    // picture directory, and finalOutputPath is replaced by the path resolved from
                    // that URI, which the success result reports.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            !FilePathUtil.isPrivateFile(context, finalOutputPath)) {
                        String name = MediaFileCompatUtil.getNameFormPath(finalOutputPath);
                        String path = MediaFileCompatUtil.getPicDir(finalOutputPath);

                        Uri uri = MediaFileCompatUtil.Create.createImageContentUriInPictures(context, name, path);

                        OutputStream outputStream = context.getContentResolver().openOutputStream(uri);

                        compressOutputStream =
                                new CompressOutputStream(new BufferedOutputStream(outputStream));
                        finalOutputPath = MediaFileCompatUtil.getPicturePath(context, uri, null, null);

                    } else {
                        // Only checks the path and creates missing parent directories; the file
                        // itself is opened by FileCompressOutputStream.
                        createNewFileIfNotExist(finalOutputPath);

                        compressOutputStream =
                                new FileCompressOutputStream(new File(finalOutputPath));
                    }

                    break;
                default:
                    throw new IllegalArgumentException(
                            "OutputType: " + clone.getOutputType() + ", not support");
            }


            // 6. 压缩
            EngineCompressInfo engineCompressInfo =
                    compressEngine.compressToOutputStream(decodeSource, clone.getCompressOptions(),
                            compressOutputStream);
            deltaTime += System.currentTimeMillis() - start;

            compressTrackInfo.compressSize = compressOutputStream.size();
            // The encoded width and height come from the engine's report, not from the decoded
            // source.
            compressTrackInfo.compressWidth = engineCompressInfo.getWidth();
            compressTrackInfo.compressHeight = engineCompressInfo.getHeight();
            compressTrackInfo.compressTime = deltaTime;
            compressTrackInfo.finalCompressOptions = engineCompressInfo.getFinalCompressOptions();

            // When the engine reports no final options, the request's options are recorded
            // instead, so listeners still see the options used.
            if (compressTrackInfo.finalCompressOptions == null) {
                compressTrackInfo.finalCompressOptions = clone.getCompressOptions();
            }

            CompressResult compressResult;
            // The result carries the original request, not the clone, together with either the
            // resolved path or the stream that was written.
            if (clone.getOutputType() == CompressResult.OutputType.FilePath) {
                compressResult = CompressResult.success(compressRequest, finalOutputPath,
                        compressFormat, compressTrackInfo);
            } else {
                compressResult = CompressResult.success(compressRequest,
                        compressOutputStream, compressFormat, compressTrackInfo);
            }

            // Closed after the result is built; for the OutputStream type this closes the stream
            // taken from the request as well.
            compressOutputStream.close();

            // A cancel arriving after writing still turns this request into an error result,
            // although the output has already been written and closed.
            checkCancel();

            notifyCompressEnd(compressTrackInfo);

            return compressResult;

        } catch (Throwable throwable) {
            // Only file-based input is closed here, with any close exception ignored; a caller's
            // InputStream stays with the caller.
            if (compressInputStream != null
                    && compressRequest.getSourceType() == CompressRequest.SourceType.File) {
                try {
                    compressInputStream.close();
                } catch (Exception ignored) {
                }
            }
            // The output is closed unless it is the request's own stream, so files and media URIs
            // opened above are released while a caller's stream stays open.
            if (compressOutputStream != null
                    && compressOutputStream != compressRequest.getOutputStream()) {
                try {
                    compressOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            // filterError swaps an UnsatisfiedLinkError for a FakeException wrapping it; other
            // throwables pass through unchanged.
            Throwable finalThrowable = filterError(throwable);
            notifyCompressFailure(compressTrackInfo, finalThrowable);
            return CompressResult.error(compressRequest, compressTrackInfo, finalThrowable);
        } finally {
            // Runs on success and failure alike: releases the decoded data and returns both memory
            // reservations, which are 0 when the matching alloc never succeeded.
            if (decodeSource != null) {
                decodeSource.close();
            }

            // These null checks matter when checkConfig itself failed because a memory manager was
            // not set.
            if (config.decodeMemMgr != null) {
                config.decodeMemMgr.free(decodeMemSize);
            }

            if (config.compressMemMgr != null) {
                config.compressMemMgr.free(compressMemSize);
            }
        }
    }

    /**
     * A Bitmap has no encoded format, so its pixel config picks the defaults: RGB_565, which has
     * no alpha channel, uses the JPEG defaults and every other config uses the PNG defaults.
     */
    private void updateCompressRequestByDefault(Bitmap bitmap, CompressRequest clone) {
        switch (bitmap.getConfig()) {

            case RGB_565:
                updateCompressRequestByDefault(ImageFormat.JPEG, clone);
                break;
            case ALPHA_8:
            case ARGB_4444:
            case ARGB_8888:
            default:
                updateCompressRequestByDefault(ImageFormat.PNG, clone);
                break;
        }
    }

    /**
     * Fills in what the request left unset, in order: options from the defaults map, keyed by the
     * forced format if one is set and otherwise by the source format, then the output type, then
     * an output path. It rejects options that map the source format to null or UNKNOWN and output
     * targets that are missing.
     */
    private void updateCompressRequestByDefault(ImageFormat sourceImgFormat, CompressRequest clone) {
        if (clone.getCompressOptions() == null) {
            if (forceDefaultCompressFormat != null) {
                clone.setCompressOptions(config.defaultOps.get(forceDefaultCompressFormat));
            } else {
                clone.setCompressOptions(config.defaultOps.get(sourceImgFormat));
            }
        }

        if (clone.getCompressOptions() == null) {
            throw new IllegalArgumentException("CompressRequest's compress options is null，"
                    + "format:" + sourceImgFormat + " not support in defaultCompressOptions map");
        }

        // finalFormat is computed here only to validate the options and to name a default file;
        // compress asks the options again after decoding.
        ImageFormat finalFormat = clone.getCompressOptions().getCompressFormat(sourceImgFormat);
        if (finalFormat == null || finalFormat == ImageFormat.UNKNOWN) {
            throw new IllegalStateException("Compress ImageFormat not assign for source format: " + sourceImgFormat);
        }

        if (clone.getOutputType() == null) {
            clone.setOutputType(config.defaultOutputType);
        }

        switch (clone.getOutputType()) {
            case OutputStream:
                if (clone.getOutputStream() == null) {
                    throw new IllegalArgumentException(
                            "ImageRequest out type is OutputStream but getOutputStream return null");
                }

                break;
            case FilePath:

                if (TextUtils.isEmpty(clone.getOutPath())) {
                    // A default name is the current time in milliseconds followed by the final
                    // format's extension, e.g. time 12345 gives 12345 plus that extension; a null
                    // defaultOutDirPath makes File treat the name alone as the path.
                    File saveFile = new File(config.defaultOutDirPath,
                            System.currentTimeMillis() + finalFormat.fileExtension);
                    clone.setOutPath(saveFile.getAbsolutePath(), false);    //设置false不让框架拼接后缀了，使用finalFormat就可以
                }

                if (TextUtils.isEmpty(clone.getOutPath())) {
                    throw new IllegalArgumentException("ImageRequest out type is File but outPath not set");
                }
                break;
            default:
                throw new IllegalArgumentException("ImageRequest out type is not set");
        }
    }


    /**
     * Called before a request does any work, so a missing manager, factory or checker fails each
     * request with a named message instead of a null dereference partway through.
     */
    private void checkConfig() {
        if (config.decodeMemMgr == null) {
            throw new IllegalStateException("decodeMemMgr not set");
        }

        if (config.compressMemMgr == null) {
            throw new IllegalStateException("compressMemMgr not set");
        }

        if (config.decodeFactory == null) {
            throw new IllegalStateException("decodeFactory not set");
        }

        if (config.engineFactory == null) {
            throw new IllegalStateException("engineFactory not set");
        }

        if (config.imageFormatChecker == null) {
            throw new IllegalStateException("Image format check not set");
        }
    }

    /**
     * With auto-append the extension is added to whatever path the request holds, e.g. out path
     * /x/a becomes /x/a plus the format's extension, even when that path already ends in an
     * extension.
     */
    private String getOutputPath(CompressRequest clone, ImageFormat imgFormat) {
        String finalOutputPath;
        if (clone.isAutoAppendExtension()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(clone.getOutPath());
            stringBuilder.append(imgFormat.fileExtension);
            finalOutputPath = stringBuilder.toString();
        } else {
            finalOutputPath = clone.getOutPath();
        }

        return finalOutputPath;
    }

    /**
     * Requires that the target is not an existing directory, that it has a parent and that the
     * parent is not a file, then creates missing parent directories. A bare name such as a.jpg has
     * no parent and is rejected.
     */
    private void createNewFileIfNotExist(String outPath) {
        File file = new File(outPath);
        boolean directory = file.isDirectory();
        if (directory) {
            throw new IllegalStateException("outPath: " + outPath + " is a directory");
        }

        File parentFile = file.getParentFile();
        if (parentFile == null) {
            throw new IllegalStateException("outPath: " + outPath + " is not a legal path");
        }

        if (parentFile.isFile()) {
            throw new IllegalStateException("outPath: " + outPath + " is not a legal path");
        }

        if (!parentFile.exists()) {
            // mkdirs returns false when creation fails, which ends the request as an error result.
            boolean mkdirs = parentFile.mkdirs();
            if (!mkdirs) {
                throw new IllegalStateException("outPath: " + outPath + " is not a legal path");
            }
        }
    }

    /**
     * needState is a mask of allowed states; the check passes when the current state's bit lies
     * inside it, e.g. state 8 with mask 9 gives 8&9=8 and passes, while state 4 gives 0 and
     * throws.
     */
    private synchronized void checkState(int needState) {
        if ((compressState & needState) != compressState) {
            throw new IllegalStateException("Compress state is " + compressState + ", check state is " + needState);
        }
    }

    /**
     * Only a running batch becomes complete; idle, cancel and complete are left as they are.
     */
    private synchronized void compressComplete() {
        if (compressState == COMPRESS_STATE_COMPRESSING) {
            compressState = COMPRESS_STATE_COMPLETE;
        }
    }

    /**
     * Throws to stop the current stage; compress catches it and returns an error result for that
     * request.
     */
    private synchronized void checkCancel() {
        if (compressState == COMPRESS_STATE_CANCEL) {
            throw new IllegalStateException("The compress request is cancel");
        }
    }

    /**
     * Each notify method calls listeners in insertion order on the thread running compress, which
     * for compressAsync is a compressExecutor thread.
     */
    private void notifyCompressStart(CompressTrackInfo compressTrackInfo) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener compressTrackListener : compressTrackListenerList) {
            compressTrackListener.onCompressStart(compressTrackInfo);
        }
    }

    private void notifyImageFormatCheck(CompressTrackInfo compressTrackInfo) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener compressTrackListener : compressTrackListenerList) {
            compressTrackListener.onImageFormatCheck(compressTrackInfo);
        }
    }

    private void notifyImageDecode(CompressTrackInfo compressTrackInfo) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener compressTrackListener : compressTrackListenerList) {
            compressTrackListener.onImageDecode(compressTrackInfo);
        }
    }

    private void notifyCompressEnd(CompressTrackInfo compressTrackInfo) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener compressTrackListener : compressTrackListenerList) {
            compressTrackListener.onCompressEnd(compressTrackInfo);
        }
    }

    /**
     * Called from the catch block of compress with the filtered throwable; the track info holds
     * only what the stages reached before the failure filled in.
     */
    private void notifyCompressFailure(CompressTrackInfo compressTrackInfo, Throwable throwable) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener compressTrackListener : compressTrackListenerList) {
            compressTrackListener.onCompressFailure(compressTrackInfo, throwable);
        }
    }

    private Throwable filterError(Throwable throwable){
        Throwable finalThrowable = throwable;
        // instanceof also matches subclasses of UnsatisfiedLinkError, so they are wrapped as well.
        if (throwable instanceof UnsatisfiedLinkError){
            finalThrowable = new FakeException(throwable);
        }
        return finalThrowable;
    }

    /**
     * Holds what every request of a manager reads. Copies made by the copy constructor, clone or
     * update get cloned factories and cloned default options but share the format checker and both
     * memory managers.
     */
    public static class Config {
        // 引擎工厂
        private CompressEngineFactory engineFactory;

        // 解码器工厂
        private DecodeFactory decodeFactory;

        // 默认输出类型
        private CompressResult.OutputType defaultOutputType;

        // 默认文件输出目录
        private String defaultOutDirPath;

        // 图片格式检查
        private ImageFormatChecker imageFormatChecker;

        // 每种格式的默认压缩参数
        private Map<ImageFormat, CompressOptions> defaultOps;

        // 解码内存分配管理器
        private MemoryAllocManager decodeMemMgr;

        /**
         * Memory budget for encoding, reserved per request from the engine's prediction and freed
         * when the request ends.
         */
        private MemoryAllocManager compressMemMgr;

        public Config() {
            defaultOps = new HashMap<>();
        }

        /**
         * The map must exist before update, which clears and refills it.
         */
        public Config(Config srcConfig) {
            defaultOps = new HashMap<>();
            update(srcConfig);
        }

        public void update(Config srcConfig) {

            // A null source leaves this config unchanged.
            if (srcConfig == null) {
                return;
            }

            // factory使用源的克隆
            this.engineFactory = srcConfig.engineFactory == null ? null : srcConfig.engineFactory.clone();
            this.decodeFactory = srcConfig.decodeFactory == null ? null : srcConfig.decodeFactory.clone();

            this.defaultOutputType = srcConfig.defaultOutputType;
            this.defaultOutDirPath = srcConfig.defaultOutDirPath;
            this.imageFormatChecker = srcConfig.imageFormatChecker;
            // Existing defaults are dropped, so formats present only in this config are lost after
            // update.
            this.defaultOps.clear();

            // Each option is cloned so batch setters such as maxWidth on this config do not change
            // the source config's options.
            for (Map.Entry<ImageFormat, CompressOptions> item : srcConfig.defaultOps.entrySet()) {
                defaultOps.put(item.getKey(), item.getValue().clone());
            }
            this.decodeMemMgr = srcConfig.decodeMemMgr;
            this.compressMemMgr = srcConfig.compressMemMgr;
        }

        public CompressEngineFactory getEngineFactory() {
            return engineFactory;
        }

        public Config setEngineFactory(CompressEngineFactory engineFactory) {
            this.engineFactory = engineFactory;
            return this;
        }

        public DecodeFactory getDecodeFactory() {
            return decodeFactory;
        }

        public Config setDecodeFactory(DecodeFactory decodeFactory) {
            this.decodeFactory = decodeFactory;
            return this;
        }

        public CompressResult.OutputType getDefaultOutputType() {
            return defaultOutputType;
        }

        public Config setDefaultOutputType(CompressResult.OutputType defaultOutputType) {
            this.defaultOutputType = defaultOutputType;
            return this;
        }

        public String getDefaultOutDirPath() {
            return defaultOutDirPath;
        }

        public Config setDefaultOutDirPath(String defaultOutDirPath) {
            this.defaultOutDirPath = defaultOutDirPath;
            return this;
        }

        public ImageFormatChecker getImageFormatChecker() {
            return imageFormatChecker;
        }

        public Config setImageFormatChecker(ImageFormatChecker imageFormatChecker) {
            this.imageFormatChecker = imageFormatChecker;
            return this;
        }

        public Map<ImageFormat, CompressOptions> getDefaultOps() {
            return defaultOps;
        }

        /**
         * Stores the given map itself, so later changes to it by the caller or by the manager's
         * batch setters show up on both sides.
         */
        public Config setDefaultOps(Map<ImageFormat, CompressOptions> defaultOps) {
            this.defaultOps = defaultOps;
            return this;
        }

        public MemoryAllocManager getDecodeMemMgr() {
            return decodeMemMgr;
        }

        public Config setDecodeMemMgr(MemoryAllocManager decodeMemMgr) {
            this.decodeMemMgr = decodeMemMgr;
            return this;
        }

        public MemoryAllocManager getCompressMemMgr() {
            return compressMemMgr;
        }

        public Config setCompressMemMgr(MemoryAllocManager compressMemMgr) {
            this.compressMemMgr = compressMemMgr;
            return this;
        }

        /**
         * Copies in the same way as update: factories and options are cloned, the checker and
         * memory managers are shared.
         */
        @Override
        public Config clone() {
            return new Config(this);
        }
    }

}
