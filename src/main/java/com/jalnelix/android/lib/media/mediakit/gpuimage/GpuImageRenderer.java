/*
 * Keeps a chain of GPU filters for one renderer and applies it to a texture on each frame.
 * Configuration calls from any thread only add Runnables to pendingTasks. getFilterAt drains that
 * queue on the rendering thread after it has created and sized the FilterGroup, so changes take
 * effect at the start of the next filtered frame. Filters are created lazily when a task first
 * needs them and added to the group, which is given a comparator built from PRIORITY_BY_TYPE.
 * Until setSize stores a positive width and height, input textures pass through unfiltered and
 * queued tasks wait.
 */
package com.jalnelix.android.lib.media.mediakit.gpuimage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;

import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.effect.BaseFilter;
import melrelor.effect.EffectFilter;
import melrelor.effect.ExternalSurfaceFilter;
import melrelor.effect.FilterGroup;
import melrelor.effect.FilterGroup2;
import melrelor.effect.ShaderParamFilter;
import melrelor.effect.StickerFilter;
import melrelor.effect.TextureBlendFilter;
import melrelor.effect.TransitionFilter;
import melrelor.image.ListUtils;
import melrelor.image.MediaLog;

/**
 * gpu渲染处理器. <br>
 * 负责所有的滤镜叠加处理.
 */
public class GpuImageRenderer implements GpuImageController {

    // 用作主要的input流参数key
    public static final String PRIMARY_SOURCE_KEY = "";
    // 用作次要的input流
    public static final String SECONDARY_SOURCE_KEY = "";

    public static final String[] PARAM_NAMES = EffectFilter.EFFECT_NAMES;

    /**
     * 滤镜执行优先级. 按顺序执行
     */
    public static final Map<Class, Integer> PRIORITY_BY_TYPE = new HashMap<>();

    static {
        // Lower values sort first, so the effect-file filter comes before the blend filter and
        // stickers come last. Lookup uses the exact runtime class, so a subclass passed to
        // setImageFilter, setEffectFilter or setSurfaceFilter has no entry. TransitionFilter has
        // no entry either; ensureMediaFilter wraps it in a FilterGroup2, which gives it priority
        // 5.
        PRIORITY_BY_TYPE.put(EffectFilter.class, 1);
        PRIORITY_BY_TYPE.put(TextureBlendFilter.class, 2);
        PRIORITY_BY_TYPE.put(ShaderParamFilter.class, 3);
        PRIORITY_BY_TYPE.put(ExternalSurfaceFilter.class, 4);
        PRIORITY_BY_TYPE.put(FilterGroup2.class, 5);
        PRIORITY_BY_TYPE.put(StickerFilter.class, 6);
    }

    // 保存当前OpenGL的上下文处理线程Handler
    private Handler handler;
    // 保存所有需要在GlThread执行的任务
    private List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
    // 滤镜排列, 所有的滤镜通过FilterGroup类执行
    private FilterGroup pipeline;

    // 叠加图像处理器
    private TextureBlendFilter imageInput;
    // shader文件滤镜
    private EffectFilter fileSource;
    // 自定义shader处理器
    private ShaderParamFilter effectFilter;
    // 贴纸绘制滤镜
    private StickerFilter stickerFilter;
    // 特效化处理滤镜
    private TransitionFilter mediaFilter;
    private ExternalSurfaceFilter surfaceInput;

    // 滤镜排序工具
    private Comparator<BaseFilter> priorityComparator = new Comparator<BaseFilter>() {
        @Override
        public int compare(BaseFilter o1, BaseFilter o2) {
            // A null filter, or a class missing from the map, makes the comparator return 1
            // whichever side it is on.
            if (o1 == null || o2 == null) {
                return 1;
            }
            Integer priority1 = PRIORITY_BY_TYPE.get(o1.getClass());
            Integer priority2 = PRIORITY_BY_TYPE.get(o2.getClass());
            if (priority1 == null || priority2 == null) {
                return 1;
            }
            // Priorities span 1 to 6, so the difference cannot overflow. For example, EffectFilter
            // (1) compared with StickerFilter (6) gives -5, which places the effect filter first.
            return priority1 - priority2;
        }
    };

    /**
     * Frame size shared by the whole chain. It stays 0 until setSize is called, and destroy() sets
     * it back to 0. Each filter reads this value when it is created or replaced.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Only stores the values. The group and the sticker filter receive them in initPipeline on the
     * next filtered frame.
     */
    @Override
    public synchronized void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    /**
     * 在输入纹理上执行滤镜
     *
     * @param inputTexture 输入纹理
     * @return 处理后纹理
     */
    @Override
    public synchronized int getFilterAt(int inputTexture) {
        // Without an application context no filtering happens and the input texture id is returned
        // as it is.
        MediaEnvironment.getInstance();
        if (MediaEnvironment.getAppContext() == null) {
            return inputTexture;
        }
        // A texture id of 0 or less, or an unset size, passes the input through. Pending tasks
        // stay queued until a frame passes these checks.
        if (inputTexture <= 0 || width <= 0 || height <= 0) {
            return inputTexture;
        }
        // The order matters. updateHandler records this thread's looper for release().
        // initPipeline must run before the tasks, because the tasks call pipeline and ensure*
        // methods that assume the group exists. The tasks run before renderTexture, so their
        // changes apply to this frame.
        updateHandler();
        initPipeline();
        runPendingTasks();
        int outputTexture = pipeline.renderTexture(inputTexture);
        return outputTexture;
    }

    /**
     * @param inputTexture 输入纹理
     * @param ptsUs        当前画面对应时间戳
     * @return 处理后纹理
     */
    public synchronized int renderTextureAtTime(int inputTexture, long ptsUs) {
        // Repeats getFilterAt's guards so that the sticker timestamp is pushed only when a frame
        // will really be filtered. The timestamp is applied before the pending tasks run, so a
        // sticker filter that a queued task creates during this frame does not get this timestamp.
        MediaEnvironment.getInstance();
        if (MediaEnvironment.getAppContext() == null) {
            return inputTexture;
        }
        if (inputTexture <= 0 || width <= 0 || height <= 0) {
            return inputTexture;
        }
        applyTimestamp(ptsUs);
        return getFilterAt(inputTexture);
    }

    /**
     * 传递当前画面时间戳给贴纸滤镜
     *
     * @param ptsUs 当前画面对应时间戳
     */
    private void applyTimestamp(long ptsUs) {
        // This is a no-op until a sticker task has created the filter.
        if (stickerFilter != null) {
            stickerFilter.updateTime(ptsUs);
        }
    }

    /**
     * 执行在GlThread线程之外添加的任务.
     */
    private void runPendingTasks() {
        // A CopyOnWriteArrayList iterator walks a snapshot taken at this point. Tasks added during
        // the drain, by a task or by another thread, therefore run on the next frame, and removing
        // a task does not disturb the loop. A task that throws is logged but never removed, so it
        // runs again on every frame. Tasks run while the renderer lock is held, because
        // getFilterAt is synchronized.
        Iterator<Runnable> itr = pendingTasks.iterator();
        while (itr.hasNext()) {
            // 依次取出所有执行需求
            try {
                Runnable runnable = itr.next();
                runnable.run();
                pendingTasks.remove(runnable);
            } catch (Exception e) {
                MediaLog.error(e);
            }
        }
    }

    /**
     * 处理handler线程更新.
     * 仅在当前线程的Looper变化时重建Handler
     */
    private void updateHandler() {
        Handler oldHandler = this.handler;
        Looper oldLooper = oldHandler != null ? oldHandler.getLooper() : null;
        // 有可能当前无线程运行
        Looper currentLooper = Looper.myLooper();
        // On a thread without a looper the handler is cleared, so release() queues its work for
        // the next frame instead of running it.
        if (currentLooper == null) {
            this.handler = null;
            return;
        }
        // A new Handler is built only when the looper has changed, so repeated frames on the same
        // thread reuse it.
        if (currentLooper != oldLooper) {
            this.handler = new Handler(currentLooper);
        }
    }

    /**
     * 设置滤镜链翻转
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // The pipeline is never null inside a queued task, because initPipeline runs before the
        // queue is drained.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                pipeline.setFlipped(enabled);
            }
        });
    }

    /**
     * 释放滤镜资源.
     */
    @Override
    public synchronized void release() {
        // The group's onRestore is called on the whole chain. The FilterGroup and the filter
        // fields keep their references, unlike after destroy().
        Runnable releaseRun = new Runnable() {
            @Override
            public void run() {
                if (pipeline != null) {
                    // 释放所有滤镜
                    pipeline.onRestore();
                }
            }
        };
        // With a known handler the work runs at once if the caller is on that looper and is posted
        // to it otherwise. Without a handler it waits in the task queue for the next filtered
        // frame.
        if (handler != null) {
            runImmediately(releaseRun);
        } else {
            // 当前无初始化信息, 添加队列任务供下次执行
            runOnGlThread(releaseRun);
        }
    }

    //////////////////////// 贴纸相关 ////////////////////////////////////////////

    @Override
    public void addSticker(final GpuSticker sticker) {
        // Every sticker task creates the StickerFilter on first use, so even removeSticker or
        // clearStickers adds a sticker filter to the chain.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureStickerFilter();
                stickerFilter.addSticker(sticker);
            }
        });
    }

    @Override
    public void removeSticker(final GpuSticker sticker) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureStickerFilter();
                stickerFilter.removeSticker(sticker);
            }
        });
    }

    @Override
    public void setStickers(final List<GpuSticker> stickers) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Avoids creating a sticker filter just to set an empty or null list. Once a
                // sticker filter exists, the list is passed on even if it is empty.
                if (stickerFilter == null && ListUtils.isEmpty(stickers)) {
                    return;
                }
                ensureStickerFilter();
                stickerFilter.setStickers(stickers);
            }
        });
    }

    @Override
    public void replaceStickers(final List<GpuSticker> stickers) {
        // There is no empty-list shortcut here, unlike in setStickers, so this always creates the
        // sticker filter before handing the list to its add path.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureStickerFilter();
                stickerFilter.addStickers(stickers);
            }
        });
    }

    /**
     * 清空所有贴纸
     */
    @Override
    public void clearStickers() {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureStickerFilter();
                stickerFilter.clearStickers();
            }
        });
    }

    @Override
    public void setFlip(final boolean enabled) {
        // The flag switches touch input on the sticker filter, creating the filter if needed.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureStickerFilter();
                stickerFilter.setTouchEnabled(enabled);
            }
        });
    }

    /**
     * 传递touch事件给贴纸滤镜
     */
    @Override
    public void onTouchEvent(MotionEvent e) {
        // A null event is ignored and no task is queued.
        if (e == null) {
            return;
        }
        // 复制一次event, 以防主线程变更内容
        final MotionEvent copy = MotionEvent.obtain(e);
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureStickerFilter();
                stickerFilter.onTouchEvent(copy);
            }
        });
    }

    /**
     * 重置所有状态并销毁滤镜链.
     */
    @Override
    public synchronized void destroy() {
        // Unlike release(), this runs at once on the calling thread. The queue is cleared first so
        // that leftover tasks never run against the next pipeline. With the fields nulled, the
        // next filtered frame builds a new FilterGroup and the lazily created filters are made
        // again on demand. setSize must be called again, because width and height go back to 0.
        pendingTasks.clear();
        handler = null;
        width = 0;
        height = 0;
        FilterGroup group = pipeline;
        if (group != null) {
            group.destroy();
        }
        pipeline = null;
        imageInput = null;
        effectFilter = null;
        stickerFilter = null;
        mediaFilter = null;
        fileSource = null;
    }

    //////////////////////// 特效滤镜管理 ////////////////////////////////////////////////////

    /**
     * 直接配置 textureId 给shader文件滤镜
     */
    @Override
    @Deprecated
    public void setTextureId(final int textureId) {
        // The value is handed to the effect-file filter's effect-type setter, and the filter is
        // created if needed.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureFileFilter();
                fileSource.setEffectType(textureId);
            }
        });
    }

    /**
     * 图像叠加滤镜： 设置叠加Bitmap
     */
    @Override
    public void setBitmap(final Bitmap bitmap) {
        // The image-blend setters share one pattern: a TextureBlendFilter is created on first use
        // and sized with the stored width and height, then one property is set on the next frame.
        // The queued task holds the Bitmap or Uri reference until then.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureImageFilter();
                imageInput.setOverlayBitmap(bitmap);
            }
        });
    }

    /**
     * 替换图像叠加滤镜
     */
    @Override
    public void setImageFilter(final TextureBlendFilter filter) {
        runOnGlThread(new Runnable() {

            @Override
            public void run() {
                // The old filter leaves the chain and is restored before the new one is added, so
                // the chain holds at most one image filter. With null, the old filter is removed
                // and restored and the method returns while imageInput still refers to it.
                if (imageInput != null) {
                    pipeline.removeFilter(imageInput);
                    imageInput.onRestore();
                }
                if (filter == null) {
                    return;
                }
                imageInput = filter;
                imageInput.setSize(width, height);
                pipeline.addFilter(imageInput);
            }
        });
    }

    /**
     * 替换自定义滤镜.
     */
    @Override
    public void setEffectFilter(final ShaderParamFilter filter) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Same replace pattern as setImageFilter. With null, effectFilter keeps referring
                // to the removed filter.
                if (effectFilter != null) {
                    // 去除原滤镜
                    pipeline.removeFilter(effectFilter);
                    effectFilter.onRestore();
                }
                if (filter == null) {
                    return;
                }
                effectFilter = filter;
                effectFilter.setSize(width, height);
                pipeline.addFilter(effectFilter);
            }
        });
    }

    /**
     * 设置自定义滤镜参数.
     *
     * @param pair <滤镜参数名, 参数值>
     */
    @Override
    public void setFilterParam(final Pair<String, Float> pair) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // A value is dropped, not stored, while no custom shader filter is set. Tasks run
                // in the order they were queued, so setEffectFilter followed by setFilterParam
                // before the same frame still applies the value.
                if (effectFilter != null) {
                    effectFilter.putValue(pair);
                }
            }
        });
    }

    /**
     * 设置自定义滤镜参数.
     */
    @Override
    public void setParams(final HashMap<String, Float> params) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (effectFilter != null) {
                    effectFilter.setValues(params);
                }
            }
        });
    }

    /**
     * 替换外部纹理滤镜.
     */
    @Override
    public void setSurfaceFilter(final ExternalSurfaceFilter filter) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Same replace pattern as setImageFilter. surfaceInput is not cleared by
                // destroy().
                if (surfaceInput != null) {
                    pipeline.removeFilter(surfaceInput);
                    surfaceInput.onRestore();
                }
                if (filter == null) {
                    return;
                }
                surfaceInput = filter;
                surfaceInput.setSize(width, height);
                // startRendering is called before the filter joins the group.
                surfaceInput.startRendering();
                pipeline.addFilter(surfaceInput);
            }
        });
    }

    ////////////////////////// 图像叠加、特效滤镜 /////////////////////////////////////////

    /**
     * 图像叠加滤镜： 设置叠加Uri
     */
    @Override
    public void setImageUri(final Uri uri) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureImageFilter();
                imageInput.setOverlayUri(uri);
            }
        });
    }

    /**
     * 图像叠加滤镜： 强度
     *
     * @param strength 滤镜强度
     */
    @Override
    public void setStrength(final float strength) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureImageFilter();
                // The strength is forwarded as the blend filter's overlay intensity.
                imageInput.setIntensity(strength);
            }
        });
    }

    /**
     * 图像叠加滤镜： 设置遮罩Bitmap
     */
    @Override
    public void setOverlayBitmap(final Bitmap bitmap) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureImageFilter();
                imageInput.setMaskBitmap(bitmap);
            }
        });
    }

    /**
     * 图像叠加滤镜： 设置遮罩Uri
     */
    @Override
    public void setVideoUri(final Uri uri) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureImageFilter();
                imageInput.setMaskUri(uri);
            }
        });
    }

    /**
     * 图像叠加滤镜： 遮罩强度
     */
    @Override
    public void setBrightnessLevel(final float level) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureImageFilter();
                // The level is forwarded as the blend filter's mask intensity.
                imageInput.setMaskIntensity(level);
            }
        });
    }

    /**
     * 图像叠加滤镜： 水平位置
     */
    @Override
    public void setContrast(final float contrast) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureImageFilter();
                // The contrast value is forwarded as the blend filter's horizontal point.
                imageInput.setHorizontalPoint(contrast);
            }
        });
    }

    /**
     * 特效滤镜： 配置Bitmap
     */
    @Override
    public void setWatermark(final Bitmap bitmap) {
        // The transition setters share one pattern: on first use, ensureMediaFilter creates the
        // TransitionFilter inside a FilterGroup2.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureMediaFilter();
                mediaFilter.setBitmap(bitmap);
            }
        });
    }

    /**
     * 特效滤镜： 配置特效路径
     */
    @Override
    public void setFilterPath(final String path) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureMediaFilter();
                mediaFilter.setEffectPath(path);
            }
        });
    }

    /**
     * 特效滤镜： 设置特效参数
     */
    @Override
    public void setEffectParams(final List<EffectParam> params) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureMediaFilter();
                mediaFilter.setEffects(params);
            }
        });
    }

    @Override
    public void stopPreview() {
        // 转场设置： 启动
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureMediaFilter();
                // This starts the transition on the next frame.
                mediaFilter.start();
            }
        });
    }

    @Override
    public void startRecording() {
        // 转场设置：立即停止
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureMediaFilter();
                // This stops the transition on the next frame.
                mediaFilter.stop();
            }
        });
    }

    /**
     * 特效滤镜：设置类型
     */
    @Override
    public void setOrientation(final int type) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureMediaFilter();
                mediaFilter.setTransitionType(type);
            }
        });
    }

    @Override
    public void setTimestamp(final long ptsUs) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureMediaFilter();
                // Seeks the transition with the pause flag false; seekWithFlag passes its flag
                // through.
                mediaFilter.seekTo(ptsUs, false);
            }
        });
    }

    @Override
    public void seekWithFlag(final long ptsUs, final boolean pause) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureMediaFilter();
                mediaFilter.seekTo(ptsUs, pause);
            }
        });
    }

    @Override
    public void stopRecording() {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Only the group's framebuffer is released; no filter field is cleared.
                pipeline.releaseFramebuffer();
            }
        });
    }

    /**
     * 设置滤镜来源
     *
     * @param config key 为 节点key 常量. value 为 File 或 文件路径, 以 asset:// 开头时读取 asset
     */
    @Override
    public void setConfig(final Map<String, Object> config) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // No effect-file filter is created for a null or empty map. Once such a filter
                // exists, a null or empty map resets it to the default shader assets below.
                if (fileSource == null && (config == null || config.size() == 0)) {
                    // 可提前中断
                    return;
                }
                ensureFileFilter();
                if (config != null) {
                    Object primary = config.get(PRIMARY_SOURCE_KEY);
                    Object secondary = config.get(SECONDARY_SOURCE_KEY);
                    // The map replaces the sources only when at least one of them is non-null and
                    // not an empty string. Values that are neither a File nor a String are
                    // ignored, and a side that is missing is left untouched.
                    if ((primary != null && !primary.equals(""))
                            || (secondary != null && !secondary.equals(""))) {
                        if (primary instanceof File) {
                            fileSource.setVideoFile((File) primary);
                        } else if (primary instanceof String) {
                            String primaryStr = (String) primary;
                            if (primaryStr.startsWith("asset://")) {
                                fileSource.setAssetPath(
                                        primaryStr.replace("asset://", ""));
                            } else {
                                fileSource.setVideoFile(new File(primaryStr));
                            }
                        }
                        if (secondary instanceof File) {
                            fileSource.setSecondaryFile((File) secondary);
                        } else if (secondary instanceof String) {
                            String secondaryStr = (String) secondary;
                            if (secondaryStr.startsWith("asset://")) {
                                fileSource.setSecondaryAssetPath(
                                        secondaryStr.replace("asset://", ""));
                            } else {
                                fileSource.setSecondaryFile(new File(secondaryStr));
                            }
                        }
                        // Returning here skips the defaults below.
                        return;
                    }
                }
                // 如果未设置任何滤镜配置, 则使用默认的滤镜
                fileSource.setSecondaryAssetPath("shader/effects.vsh");
                fileSource.setAssetPath("shader/effects.fsh");
            }
        });
    }

    @Override
    public void setMatrix(final float[] matrix) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ensureMediaFilter();
                mediaFilter.setTransform(matrix);
            }
        });
    }

    @Override
    public void setPreview(final boolean preview) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing until another call has created the transition filter. Only true is
                // forwarded, so passing false never changes the blur setting.
                if (mediaFilter == null) {
                    return;
                }
                if (preview) {
                    ensureMediaFilter();
                    mediaFilter.setBlurEnabled(preview);
                }
            }
        });
    }

    /**
     * 初始化滤镜执行链
     */
    private void initPipeline() {
        // Runs on every filtered frame. The group is created once with the priority comparator,
        // and the current size is then pushed to the group and the sticker filter, so a setSize
        // made between frames takes effect.
        if (pipeline == null) {
            pipeline = new FilterGroup();
            pipeline.setComparator(priorityComparator);
        }
        if (stickerFilter != null) {
            stickerFilter.setSize(width, height);
        }
        pipeline.setSize(width, height);
    }


    /**
     * 获取转场滤镜
     */
    private void ensureMediaFilter() {
        if (mediaFilter != null) {
            return;
        }
        // Like every ensure* method, this assumes the pipeline is non-null, which holds only for
        // tasks drained by getFilterAt. In the chain the wrapper takes priority 5, between the
        // external surface filter and stickers.
        mediaFilter = new TransitionFilter();
        FilterGroup2 blend = new FilterGroup2();
        blend.addFilter(mediaFilter);
        blend.setSize(width, height);
        pipeline.addFilter(blend);
    }

    /**
     * 获取shader文件滤镜
     */
    private void ensureFileFilter() {
        if (fileSource != null) {
            return;
        }
        fileSource = new EffectFilter();
        fileSource.setSize(width, height);
        pipeline.addFilter(fileSource);
    }

    /**
     * 获取图像滤镜
     */
    private void ensureImageFilter() {
        if (imageInput != null) {
            return;
        }
        imageInput = new TextureBlendFilter();
        imageInput.setSize(width, height);
        pipeline.addFilter(imageInput);
    }

    /**
     * 获取贴纸滤镜
     */
    private void ensureStickerFilter() {
        if (stickerFilter != null) {
            return;
        }
        stickerFilter = new StickerFilter();
        stickerFilter.setSize(width, height);
        pipeline.addFilter(stickerFilter);
    }

    /**
     * This only queues the task; nothing runs until a frame passes getFilterAt's checks. A null
     * task is ignored.
     */
    @Override
    public void runOnGlThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        pendingTasks.add(runnable);
    }

    /**
     * Runs inline when the caller is on the handler's looper and posts otherwise. Posted work runs
     * later without the renderer lock. With no handler the task runs on the caller's thread.
     */
    private void runImmediately(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Handler current = this.handler;
        if (current != null) {
            Looper looper = current.getLooper();
            if (looper == Looper.myLooper()) {
                runnable.run();
            } else {
                current.post(runnable);
            }
        } else {
            runnable.run();
        }
    }
}
