/*
 * Builds a box-style composition from a TemplateInfo, either as a still picture or as a video. The
 * template is either passed in as a TemplateInfo or parsed from a Uri by loadTemplate. Each
 * element's resource is found by a path relative to outputDir, or by index into the caller's paths
 * or bitmaps. Pictures are laid out as ImageViews in a FrameLayout and captured through
 * ViewShotHelper. Videos become TrimmableClip nodes on a Timeline2, exported by MediaExporter on a
 * worker thread. Set outputDir before composing when resources or template Uris are relative.
 */
package melrelor.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.ComposeInfo;
import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.ElementInfo;
import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.ForegroundInfo;
import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.PictureInfo;
import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.PositionInfo;
import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.TemplateInfo;
import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.VideoInfo;
import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.mediakit.core.MediaExporter;
import com.jalnelix.android.lib.media.mediakit.core.render.NodeTree;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import com.jalnelix.android.lib.media.util.AssetsUtils;
import com.jalnelix.android.lib.media.util.JsonUtils;
import com.jalnelix.android.lib.media.util.ViewShotHelper;
import com.jalnelix.android.lib.ut.WDUT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import melrelor.media2.MediaFile;
import melrelor.image.FileUtils2;
import melrelor.image.ListUtils;

/**
 * 盒子模板合成器
 */
public class LifeBoxCompose {
    /**
     * Paths beginning with this prefix are read from the app's assets rather than the file system,
     * both for element images and for file-scheme template Uris.
     */
    public static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri templateUri;
    private TemplateInfo templateInfo;
    /**
     * Base directory for relative resource paths and for template Uris without the file scheme. It
     * is read at compose time, so it must be set before the compose methods run.
     */
    private File outputDir; //输出资源目录

    public LifeBoxCompose(Context context, Uri templateUri) {
        // Only the application context is kept, so a passed Activity is not held by the compose
        // tasks; a null context stays null.
        this.context = context == null ? null : context.getApplicationContext();
        this.templateUri = templateUri;
    }

    public LifeBoxCompose(Context context, TemplateInfo templateInfo) {
        this.context = context == null ? null : context.getApplicationContext();
        this.templateInfo = templateInfo;
    }

    public LifeBoxCompose(Context context, File templateFile) {
        // Goes through Uri.fromFile, giving a file-scheme Uri that loadTemplate reads as a plain
        // file, unless its path lies under the asset prefix path.
        this(context, Uri.fromFile(templateFile));
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    /**
     * Each call builds a new task, so separate compositions share only this object's template
     * source and outputDir.
     */
    public void composePictures(List<String> paths, File outputFile, PictureCallback callback) {
        PictureComposeTask task = new PictureComposeTask(context, outputFile, callback);
        task.setPaths(paths);
        task.execute();
    }

    /**
     * Bitmaps serve index elements. loadElementBitmap tries decoding from paths first and falls
     * back to the bitmap at the same index, so with no paths set these bitmaps are used directly.
     */
    public void composeBitmaps(List<Bitmap> bitmaps, File outputFile, PictureCallback callback) {
        PictureComposeTask task = new PictureComposeTask(context, outputFile, callback);
        task.setBitmaps(bitmaps);
        task.execute();
    }

    /**
     * Uses the template-driven VideoComposeThread; the given paths fill the template's index-type
     * elements.
     */
    public void composeVideo(List<String> paths, File outputFile, ComposeCallback callback) { //渲染在非UI线程
        ShadowThread.setThreadName(new VideoComposeThread(outputFile, callback).setIndexPaths(paths),
                "\u200bcom.jalnelix.android.lib.media.create.lifefourbox.compose.LifeBoxCompose").start();
    }

    /**
     * Ignores the template and uses BasicVideoComposeThread, which lays the paths out one after
     * another in five-second slots.
     */
    public void composeVideoAsync(List<String> paths, File outputFile, ComposeCallback callback) {//异步方式
        BasicVideoComposeThread task = new BasicVideoComposeThread(outputFile, callback);
        task.setPaths(paths);
        ShadowThread.setThreadName(task,
                "\u200bcom.jalnelix.android.lib.media.create.lifefourbox.compose.LifeBoxCompose").start();
    }

    private class PictureComposeTask extends ViewShotHelper { //ViewShot技术合成图片的任务
        private final File outputFile;
        private final PictureCallback callback;
        private int width;
        private int height;
        private List<String> paths;
        private List<Bitmap> bitmaps;
        private ComposeInfo composeInfo;
        private FrameLayout layout; //用于绘制内容的布局

        public PictureComposeTask(Context context, File outputFile, PictureCallback callback) {
            super(context);
            this.outputFile = outputFile;
            this.callback = callback;
        }

        void setBitmaps(List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        void setPaths(List<String> paths) {
            this.paths = paths;
        }

        /**
         * The order is required. createContainer reads the size that checkThread uses for the
         * layout, and the background is set before children are added. The foreground is added
         * after the elements so the FrameLayout draws it on top. stop() runs in finally on success
         * and failure alike.
         */
        @Override
        protected void onContainerCreated() {
            super.onContainerCreated();
            try {
                createContainer();
                checkThread();
                applyBackground();
                addElements();
                addForeground();
                layout();
                Bitmap bitmap = capture();
                saveBitmap(bitmap);
                //回调成功
                if (callback != null) {
                    // The same bitmap that was saved is handed to the callback, together with
                    // outputFile, on the main thread.
                    mainHandler.post(() -> notifySuccess(bitmap));
                }
            } catch (Throwable e) {
                //回调失败
                if (callback != null) {
                    mainHandler.post(() -> notifyError(e));
                }
            } finally {
                stop();
            }
        }

        private void notifySuccess(Bitmap bitmap) {
            callback.onSuccess(outputFile, bitmap); //带输出文件路径
        }

        private void notifyError(Throwable error) {
            callback.onError(error);
        }

        private void createContainer() {
            // A null template from loadTemplate becomes a NullPointerException here, which
            // onContainerCreated catches and reports through onError.
            TemplateInfo templateInfo = Objects.requireNonNull(loadTemplate());
            composeInfo = templateInfo.getCompose();
            PictureInfo pictureInfo = composeInfo.getPicture();
            width = pictureInfo.getWidth();
            height = pictureInfo.getHeight();
        }

        /**
         * Creates the FrameLayout at the template's pixel size and installs it as the helper's
         * content. It must follow createContainer, which sets width and height.
         */
        private void checkThread() {
            layout = new FrameLayout(getAppContext());
            layout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            setContent(layout);
        }

        /**
         * A missing or unparsable template colour leaves white as the background, since any parse
         * failure is swallowed.
         */
        private void applyBackground() {
            int bgColor = Color.WHITE;
            try {
                bgColor = Color.parseColor(composeInfo.getBackgroundColor());
            } catch (Throwable ignored) {
            }
            layout.setBackgroundColor(bgColor);
        }

        private void addElements() {
            List<ElementInfo> elementInfoList = composeInfo.getElementList();
            if (ListUtils.isEmpty(elementInfoList)) {
                return;
            }

            // Positions are fractions of the canvas, and a missing position covers the whole
            // canvas. Elements whose bitmap cannot be loaded are skipped without failing the task.
            for (ElementInfo elementInfo : elementInfoList) {
                PositionInfo positionInfo = elementInfo.getPosition();
                if (positionInfo == null) {
                    positionInfo = new PositionInfo(0, 0, 1, 1);
                }

                Bitmap bitmap = loadElementBitmap(elementInfo);
                if (bitmap == null) {
                    continue;
                }

                // Example: a 1000x800 canvas with left 0.1, top 0.25, right 0.6 and bottom 0.75
                // gives w = 500, h = 400, x = 100, y = 200. The casts truncate, so fractional
                // pixels are dropped.
                int w = (int) (width * (positionInfo.getRight() - positionInfo.getLeft()));
                int h = (int) (height * (positionInfo.getBottom() - positionInfo.getTop()));
                int x = (int) (width * positionInfo.getLeft());
                int y = (int) (height * positionInfo.getTop());

                ImageView imageView = new ImageView(getAppContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); //填充方式
                imageView.setImageBitmap(bitmap);

                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(w, h);
                // Gravity START|TOP makes the margins offsets from the layout's top-left corner.
                flp.gravity = Gravity.START | Gravity.TOP;
                flp.leftMargin = x;
                flp.topMargin = y;

                layout.addView(imageView, flp);
            }
        }

        /**
         * The foreground is stretched to the full layout with match-parent params (-1) and cropped
         * to fill, covering the elements added before it.
         */
        private void addForeground() {
            ForegroundInfo foregroundInfo = composeInfo.getForeground();
            if (foregroundInfo == null) {
                return;
            }

            Bitmap bitmap = loadElementBitmap(foregroundInfo);
            if (bitmap == null) {
                return;
            }

            ImageView imageView = new ImageView(getAppContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); //填充方式
            imageView.setImageBitmap(bitmap);
            layout.addView(imageView,
                    new FrameLayout.LayoutParams(-1, -1));
        }

        private Bitmap loadElementBitmap(ElementInfo elementInfo) {
            // Only the resource types path and index are recognized; any other type returns null,
            // and the element is skipped.
            if ("path".equals(elementInfo.getResourceType())) {
                String path = elementInfo.getResourcePath();
                // Empty and asset-prefixed paths are kept as given. Other paths are resolved
                // against outputDir, so a.png with outputDir /data/out becomes /data/out/a.png.
                // Without outputDir the element yields no bitmap.
                if (TextUtils.isEmpty(path) || path.startsWith(ASSET_PREFIX)) {
                    path = elementInfo.getResourcePath();
                } else if (outputDir != null) { //相对输出资源目录
                    path = new File(outputDir, path).getAbsolutePath();
                } else {
                    path = null;
                }

                return decodeBitmap(path);
            } else if ("index".equals(elementInfo.getResourceType())) {
                //优先按路径解码，否则取传入的Bitmap
                Bitmap bitmap = decodeBitmap(ListUtils.getOrNull(paths,
                        elementInfo.getResourceIndex()));
                if (bitmap != null) {
                    return bitmap; //返回解码后图片
                }

                return ListUtils.getOrNull(bitmaps, elementInfo.getResourceIndex());
            }
            return null;
        }

        //转换路径：普通文件路径或Asset路径 -> Bitmap
        private Bitmap decodeBitmap(String path) {
            InputStream stream = null;
            try {
                if (TextUtils.isEmpty(path)) {
                    return null;
                }

                if (!path.startsWith(ASSET_PREFIX)) {
                    return BitmapFactory.decodeFile(path); //解码文件
                }

                String assetPath = path.substring(ASSET_PREFIX.length());
                stream = LifeBoxCompose.this.context.getResources().getAssets().open(assetPath);
                return BitmapFactory.decodeStream(stream);
            } catch (Throwable ignored) {
                return null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        private void saveBitmap(Bitmap bitmap) {
            // Without an output file nothing is written, yet the caller still reports success with
            // the captured bitmap.
            if (outputFile == null) {
                return;
            }
            try {
                File parent = outputFile.getParentFile();
                // Missing parent directories are created before the file is opened for writing.
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                FileOutputStream outputStream = new FileOutputStream(outputFile);
                try {
                    //质量相关
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (Throwable throwable) {
                // Wrapping the failure makes it propagate to onContainerCreated, which then
                // reports onError instead of onSuccess.
                throw new RuntimeException(throwable);
            }
        }
    }

    /**
     * Template-driven video pipeline: each element and the foreground become TrimmableClip nodes
     * on a Timeline2, exported to outputFile by MediaExporter.
     */
    private class VideoComposeThread extends Thread { //视频合成子线程
        private List<String> indexPaths;
        private final ComposeCallback callback;
        private final File outputFile; //输出文件
        //1、合成配置
        private ComposeInfo composeInfo;
        //2、画布基本属性
        private int width;
        private int height;
        private int duration;

        //3、时间轴模型（渲染器）
        private Timeline2 renderer;
        //4、导出器
        private MediaExporter exporter;

        public VideoComposeThread(File outputFile, ComposeCallback callback) {
            super("\u200bcom.jalnelix.android.lib.media.create.lifefourbox.compose.LifeBoxCompose$VideoComposeThread");
            this.callback = callback;
            this.outputFile = outputFile;
        }

        /**
         * Returns this thread so the call can be chained into ShadowThread.setThreadName and
         * start, as composeVideo does.
         */
        public VideoComposeThread setIndexPaths(List<String> indexPaths) {
            this.indexPaths = indexPaths;
            return VideoComposeThread.this;
        }

        @Override
        public void run() {
            // Each step depends on earlier ones. readTemplate supplies size, duration and
            // composeInfo for the renderer and the clips, and the foreground clip is added after
            // the elements. Any exception up to and including the start7 call is posted to onError
            // on the main thread.
            try {
                readTemplate();

                createRenderer();
                applyBackground();
                addElements(); //添加视频资源
                addForeground();

                startExport();
                finishExport();
            } catch (Throwable e) {
                //回调失败
                if (callback != null) {
                    mainHandler.post(() -> notifyError(e));
                }
            }
        }

        private void notifyError(Throwable e) {
            callback.onError(e);
        }

        //读取模板配置
        private void readTemplate() {
            TemplateInfo templateInfo = Objects.requireNonNull(loadTemplate());
            composeInfo = templateInfo.getCompose();
            VideoInfo videoInfo = composeInfo.getVideo();
            width = videoInfo.getWidth();
            height = videoInfo.getHeight();
            duration = videoInfo.getDuration();
        }

        //创建Timeline2
        private void createRenderer() {
            renderer = new Timeline2(width, height);
            // A template duration of zero or less leaves the Timeline2 at its default duration,
            // and clips then get no explicit end time either.
            if (duration > 0) {
                renderer.setDuration(duration);
            }
        }

        //设置背景
        private void applyBackground() {
            int bgColor = Color.WHITE;
            try {
                bgColor = Color.parseColor(composeInfo.getBackgroundColor());
            } catch (Throwable ignored) {
            }

            renderer.setColor(bgColor); //配置背景色
        }

        private void addElements() {
            List<ElementInfo> elementInfoList = composeInfo.getElementList();
            if (ListUtils.isEmpty(elementInfoList)) {
                return;
            }

            for (ElementInfo elementInfo : elementInfoList) {
                addElement(elementInfo); //添加元素
            }
        }

        private void addForeground() {
            // The foreground goes through the same path as the elements, so it becomes a clip
            // placed by its own position. A missing foreground is dropped by the null check in
            // addElement.
            addElement(composeInfo.getForeground());
        }

        private void addElement(ElementInfo elementInfo) {
            if (elementInfo == null) {
                return;
            }

            PositionInfo positionInfo = elementInfo.getPosition();
            if (positionInfo == null) {
                positionInfo = new PositionInfo(0, 0, 1, 1);
            }

            // Element width and height as canvas fractions. Inverted or zero-sized positions are
            // dropped before any media is opened.
            float cropWidth = positionInfo.getRight() - positionInfo.getLeft();
            float cropHeight = positionInfo.getBottom() - positionInfo.getTop();
            if (cropWidth <= 0 || cropHeight <= 0) {
                return;
            }
            MediaFile mediaFile = loadElementSource(elementInfo);
            if (mediaFile == null) {
                return;
            }

            NodeTree nodeTree = renderer.getRootNode();
            TrimmableClip trimmableClip = new TrimmableClip(mediaFile);
            trimmableClip.setRotation(mediaFile.getRotation());
            trimmableClip.setMuted(false);
            trimmableClip.setEnabled(true);

            // Offsets measure the element centre from the canvas centre, in canvas fractions.
            // Example: left 0.1, right 0.6, top 0.25, bottom 0.75 gives centerX -0.15 and centerY
            // 0.
            float centerX = (positionInfo.getLeft() + positionInfo.getRight()) / 2 - 0.5f;
            float centerY = (positionInfo.getTop() + positionInfo.getBottom()) / 2 - 0.5f;
            trimmableClip.setOffsetX(centerX);
            trimmableClip.setOffsetY(centerY);

            // The aspect ratio is the element's size in pixels. For a 1000x800 canvas and a 0.5 by
            // 0.5 element, (1000*0.5)/(800*0.5) = 1.25.
            float video_ratio = (width * cropWidth) / (height * cropHeight);
            trimmableClip.setAspectRatio(video_ratio);
            trimmableClip.setFitMode(3);

            trimmableClip.setScaleX(cropWidth);
            trimmableClip.setScaleY(cropWidth);
            trimmableClip.setMode(2);
            trimmableClip.setForcedAnimated(true);
            //设置结束时间
            if (duration > 0) {
                trimmableClip.setEndTime(duration);
            }

            nodeTree.addNode(trimmableClip);
        }

        private void startExport() {
            // The device list and mute flag are read from CloudConfig2 each time the export is
            // configured, with defaults of an empty list and false.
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

        /**
         * Path resources are joined to outputDir with no asset handling and need outputDir to be
         * set; index resources come from indexPaths. An invalid MediaFile or an unknown type gives
         * null, and the element is skipped.
         */
        private MediaFile loadElementSource(ElementInfo elementInfo) {
            MediaFile mediaFile = null;
            if ("path".equals(elementInfo.getResourceType())) {
                if (!TextUtils.isEmpty(elementInfo.getResourcePath()) && outputDir != null) {
                    String path = new File(outputDir, elementInfo.getResourcePath()).getAbsolutePath();
                    mediaFile = new MediaFile(path);
                    if (mediaFile.isValid()) {
                        return mediaFile;
                    }
                }
            } else if ("index".equals(elementInfo.getResourceType())) {
                String path = ListUtils.getOrNull(indexPaths, elementInfo.getResourceIndex());
                if (!TextUtils.isEmpty(path)) {
                    mediaFile = new MediaFile(path);
                    if (mediaFile.isValid()) {
                        return mediaFile;
                    }
                }
            }
            return null;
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
                // Records video_export_retry with scene lifeBox_1, distinguishing this pipeline
                // from BasicVideoComposeThread's lifeBox_2.
                MediaExporter.ExportListener.super.onSourceFinished();
                Map<String, Object> data = new HashMap<>(1);
                data.put("scene", "lifeBox_1");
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

    //加载模板方法
    private TemplateInfo loadTemplate() {
        // Resolves the template in priority order: a TemplateInfo given to the constructor, then a
        // file-scheme Uri, then a Uri resolved under outputDir. Anything else returns null, which
        // callers turn into an error through requireNonNull. A Uri template is parsed again on
        // every call.
        if (templateInfo != null) { //优先使用配置类设置
            return templateInfo;
        } else if (templateUri == null) { //没有uri
            return null;
        } else if ("file".equals(templateUri.getScheme())) { //标准文件
            String path = templateUri.getPath();
            if (path.startsWith(Uri.parse(ASSET_PREFIX).getPath())) {
                String assetPath = path.substring(Uri.parse(ASSET_PREFIX).getPath().length());
                String text = AssetsUtils.loadAssetString(context, assetPath); //加载Asset文件
                return JsonUtils.fromJson(text, TemplateInfo.class);
            } else {
                String text = FileUtils2.readFileAsText(path); //模板文本内容
                return JsonUtils.fromJson(text, TemplateInfo.class);
            }
        } else if (outputDir != null) { //输出资源目录
            // A non-file Uri is treated as a name inside outputDir, so the Uri t.json reads
            // outputDir/t.json. If that file does not exist, the method falls through to null.
            File listFile = new File(outputDir, templateUri.toString());
            if (listFile.exists()) {
                String text = FileUtils2.readFileAsText(listFile.getAbsolutePath()); //模板文本内容
                return JsonUtils.fromJson(text, TemplateInfo.class);
            }
        }
        return null;
    }

    //图片合成回调
    public interface PictureCallback {
        void onSuccess(File f, Bitmap outputBitmap);

        default void onError(Throwable e) {

        }
    }

    /**
     * onSuccess receives the exported file, while onError and onProgress default to doing nothing.
     * Export listener events call it directly, whereas setup failures arrive on the main thread.
     */
    public interface ComposeCallback {
        void onSuccess(File f);

        default void onError(Throwable e) {

        }

        default void onProgress(float v) {

        }
    }
}
