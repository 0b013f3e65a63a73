/*
 * Composes one output texture per timeline step from a tree of render objects. On each step
 * renderFrame records which media sources the tree references and prepares per-object parameters
 * for that time. renderLayer then walks the tree recursively: groups blend their children through
 * transitions, and leaves pull a frame from a cached per-object segment renderer. Each result then
 * passes through rotation, aspect scaling, an effect chain, a background blend, the mirror shape
 * pass and filters. Every intermediate frame comes from obtainFrame and is tracked in frameList,
 * so it is recycled when a later pass replaces it or at the end of the step. Decoders are created
 * lazily by getOrCreateTrack and are stopped when a collected source leaves the tree, or in
 * onStop; the shader objects exist only between onStart and onStop.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GlContext;
import com.jalnelix.android.lib.media.mediakit.core.opengl.MatrixUtils;
import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleParams;
import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType;

import framework.source.BitmapSource;
import framework.source.FileDataSource;
import framework.source.MediaNode;
import framework.media2.BitmapFrameDecoder;
import framework.media2.DecoderConfig;
import framework.media2.GifFrameDecoder;
import framework.media2.ImageFrameDecoder;
import framework.media2.ScaledFrameSource;
import framework.media2.TextureFrame;
import framework.media2.VideoFrameDecoder;
import framework.util2.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FrameRenderer extends TrackTimeline<TextureFrame> {

    /**
     * Per-object parameters for the current time; paramsCache.prepare(time) must run before any of
     * the get helpers at the bottom read from it.
     */
    private final ParamsCache paramsCache;
    private final DecoderConfig decoderConfig;
    private final GlContext glContext;
    /**
     * Taken from the decoder config and returned by getStep as the timeline step.
     */
    private int frameRate;
    /**
     * Shader and helper objects are created in onStart and released in onStop. Each is one shared
     * instance, reconfigured for every pass that uses it.
     */
    private MirrorShaderFilter mirrorFilter;
    private OverlayBlendFilter overlayFilter;
    private LayerRenderer layerRenderer;
    private ColorFilter colorFilter;
    private BlendFilter blendFilter;
    private GaussianBlurRenderer blurRenderer;
    private UniformTextureFilter uniformFilter;
    private MaterialResolver materialResolver;
    private SizeFilter sizeFilter;

    /**
     * Shared by the rotation, aspect, background and zoom passes; each pass sets width, height,
     * scale type, input and matrix again before use.
     */
    private ScaleParams scaleParams;
    /**
     * One segment renderer per leaf render object, kept across steps and discarded only in onStop.
     */
    private final Map<RenderObject, SegmentRenderer> nodeCache = new HashMap<>();
    /**
     * Every frame obtained during the current step, so that recycleFrame and the end of
     * renderFrame can recycle exactly those.
     */
    private final List<TextureFrame> frameList = new ArrayList<>();
    /**
     * Started decoders keyed by source node; filled by getOrCreateTrack and emptied by
     * releaseStaleTextures and onStop.
     */
    private final Map<MediaNode, ScaledFrameSource> textureCache = new HashMap<>();
    /**
     * Sources referenced in the previous step, compared with currentTextures to find decoders that
     * are no longer needed.
     */
    private final List<MediaNode> previousTextures = new ArrayList<>();
    private final List<MediaNode> currentTextures = new ArrayList<>();
    /**
     * Reused one-element arrays that renderGroupItem uses as an out-parameter for the index of the
     * last child it consumed.
     */
    private final LinkedList<int[]> frameBufferPool = new LinkedList<>();
    /**
     * Render data for every background blend in blendFrames.
     */
    private RenderInput renderInput = new RenderInput();
    /**
     * Reused for both blur passes in applyEffects, with the pass index and direction changed each
     * time.
     */
    private BlurParams blurParams = new BlurParams();

    /**
     * Uses a default-built decoder config and no shared GL context.
     */
    public FrameRenderer(MediaContext context) {
        this(context, null, new DecoderConfig.Builder().build());
    }

    public FrameRenderer(MediaContext context, DecoderConfig config) {
        this(context, null, config);
    }

    /**
     * The given GL context may be null, as the other constructors pass. It is wrapped in a new
     * GlContext that is not initialized until onStart.
     */
    public FrameRenderer(MediaContext context, GlContext glContext, DecoderConfig config) {
        super(context);
        this.glContext = new GlContext(glContext, false);
        this.frameRate = config.getFrameRate();
        this.paramsCache = new ParamsCache(context);
        this.decoderConfig = config;
    }

    @Override
    protected void renderFrame(int time, TextureFrame frame) {

        // Rebuilds currentTextures from the whole tree, starting at the root context.
        collectInputTextures(context);

        // Must come before renderLayer, because every getTransform, getTime and getEffects call
        // reads the parameters prepared here.
        paramsCache.prepare(time);

        TextureFrame textureFrame = renderLayer(time, context);
        // Nothing is visible at this time, so the output texture id is set to 0.
        if (textureFrame == null) {
            frame.getTexture().setTextureId(0);
        } else {
            frame.getTexture().setSource(textureFrame.getTexture());
        }

        // A non-null result is always the last frame obtained, so it is still in frameList. A
        // count above one means intermediate frames from this step were left in the list.
        if (frameList.size() > 1) {
            Logger2.d("video render midFrame size is " + frameList.size());
        }

        // Recycles everything obtained this step, including the frame just handed to the output
        // texture.
        for (TextureFrame f : frameList) {
            f.recycle();
        }
        frameList.clear();

        // Runs after rendering, so decoders for sources used in this step stay alive.
        releaseStaleTextures();
    }

    /**
     * Stops and forgets decoders whose source was referenced in the previous step but not in this
     * one, then makes the current list the previous one. Only sources gathered by
     * collectInputTextures are tracked here, so material decoders stay until onStop.
     */
    private void releaseStaleTextures() {
        for (MediaNode old : previousTextures) {
            if (!currentTextures.contains(old)) {
                ScaledFrameSource track = textureCache.remove(old);
                if (track != null) {
                    track.stop();
                }
            }
        }
        previousTextures.clear();
        previousTextures.addAll(currentTextures);
    }

    private void collectInputTextures(RenderObject obj) {
        // Only the root clears the list; recursive calls into groups keep adding to it.
        if (obj instanceof MediaContext) {
            currentTextures.clear();
        }
        if (obj instanceof RenderGroup) {
            RenderGroup group = (RenderGroup) obj;
            int count = group.size();
            for (int i = 0; i < count; i++) {
                RenderObject child = group.getChild(i);
                collectInputTextures(child);
            }
        } else if (obj instanceof SourceRenderObject) {
            MediaNode source = ((SourceRenderObject) obj).getSource();
            // A source used by several objects is listed once.
            if (source != null && !currentTextures.contains(source)) {
                currentTextures.add(source);
            }
        }
    }

    @Override
    protected void onStart() {
        // The GL context is initialized before any filter is built, so the filters exist only
        // between onStart and onStop.
        glContext.init();
        mirrorFilter = new MirrorShaderFilter();
        overlayFilter = new OverlayBlendFilter();
        layerRenderer = new LayerRenderer<>();
        colorFilter = new ColorFilter();
        blendFilter = new BlendFilter();
        blurRenderer = new GaussianBlurRenderer();
        uniformFilter = new UniformTextureFilter();
        sizeFilter = new SizeFilter();
        scaleParams = new ScaleParams();
        // Gets this renderer so material files are decoded through getOrCreateTrack and share
        // textureCache.
        materialResolver = new MaterialResolver(context, this);
    }

    /**
     * Render current frame
     */
    private TextureFrame renderLayer(int time, RenderObject obj) {

        // Also rejects the negative local times that renderGroupItem produces when a child's
        // offset lies after the current time.
        if (time < 0 || time > obj.getDuration()) {
            return null;
        }

        // Shape, local time and duration are read now but are used only by the mirror pass further
        // down.
        ShapeParams transform = getTransform(obj);
        int localTime = getTime(obj, transform);
        int duration = getDuration(obj, transform);
        TextureFrame textureFrame = null;

        if (obj instanceof RenderGroup) {
            textureFrame = renderGroup(time, (RenderGroup) obj);
        } else {
            SegmentRenderer trackRenderer = getNodeFor(obj);
            if (trackRenderer != null) {
                // Leaves pass the same time to their segment renderer. If no renderer exists for
                // the object type, there is no foreground frame.
                textureFrame = (TextureFrame) trackRenderer.getItem(time);
            }
        }

        if (textureFrame != null) {
            int rotation = obj.getRotation();
            if (rotation != 0) {
                TextureFrame ret = obtainFrame();
                // Quarter turns swap the axes: a 1920x1080 frame rotated by 90 becomes 1080x1920,
                // while a rotation of 180 keeps 1920x1080.
                int rotatedWidth = (rotation % 180) == 0 ? textureFrame.getWidth() : textureFrame.getHeight();
                int rotatedHeight = (rotation % 180) == 0 ? textureFrame.getHeight() : textureFrame.getWidth();
                scaleParams.setWidth(rotatedWidth);
                scaleParams.setHeight(rotatedHeight);
                scaleParams.setScaleType(ScaleType.FIT_XY);
                scaleParams.setInput(textureFrame.getTexture());
                MatrixUtils.setupMatrix(rotation, scaleParams.getMatrix());
                ret.getTexture().setRenderObject(scaleParams);
                recycleFrame(textureFrame);
                textureFrame = ret;
            }

            if (obj.getAspectRatio() > 0) {
                float aspectRatio = obj.getAspectRatio() > 0 ? obj.getAspectRatio() : textureFrame.getAspectRatio();
                float scaledWidth, scaledHeight;
                // Crops the frame to the target ratio. A 1920x1080 frame has ratio 1.78; a target
                // of 2.0 gives 1920x960, and a target of 1.0 gives 1080x1080.
                float widthRatio = textureFrame.getWidth() / (float) textureFrame.getHeight();
                if (aspectRatio >= widthRatio) {
                    scaledWidth = textureFrame.getWidth();
                    scaledHeight = scaledWidth / aspectRatio;
                } else {
                    scaledHeight = textureFrame.getHeight();
                    scaledWidth = aspectRatio * scaledHeight;
                }
                // scaleMode 2 maps to FIT_CENTER, 1 to FIT_XY, and any other value to CENTER_CROP.
                ScaleType type = ScaleType.CENTER_CROP;
                int scaleMode = obj.getScaleMode();
                if (scaleMode == 2) {
                    type = ScaleType.FIT_CENTER;
                } else if (scaleMode == 1) {
                    type = ScaleType.FIT_XY;
                }
                TextureFrame ret = obtainFrame();
                scaleParams.setHeight((int) scaledHeight);
                scaleParams.setWidth((int) scaledWidth);
                scaleParams.setScaleType(type);
                scaleParams.setInput(textureFrame.getTexture());
                MatrixUtils.setupMatrix(0, scaleParams.getMatrix());
                ret.getTexture().setRenderObject(scaleParams);
                recycleFrame(textureFrame);
                textureFrame = ret;
            }

            // Effects run on the rotated and cropped frame, before it is placed on screen.
            textureFrame = applyEffectChain(obj, textureFrame);
        }

        // The background is built from the material, or from this same frame. applyEffects never
        // recycles textureFrame, so it is still usable in the next step.
        TextureFrame background = applyEffects(time, textureFrame, obj);

        // Places the frame at output size using the object's shape, animated by its local time and
        // duration.
        if (textureFrame != null) {
            TextureFrame ret = obtainFrame();
            mirrorFilter.setInputTexture(textureFrame);
            mirrorFilter.setWidth(context.getWidth());
            mirrorFilter.setHeight(context.getHeight());
            mirrorFilter.setShape(transform);
            mirrorFilter.setTime(localTime);
            mirrorFilter.setDuration(duration);
            ret.getTexture().setRenderObject(mirrorFilter);
            recycleFrame(textureFrame);
            textureFrame = ret;
        }
        // The foreground goes over the background, then filters apply; if both are null, the
        // object yields null.
        textureFrame = applyFilters(obj, blendFrames(time, obj, textureFrame, background));
        return textureFrame;
    }

    /**
     * Only frames obtained in this step are recycled, and each only once. Frames owned by segment
     * renderers or MaterialResolver are not in frameList and are left alone.
     */
    private void recycleFrame(TextureFrame textureFrame) {
        if (frameList.contains(textureFrame)) {
            frameList.remove(textureFrame);
            textureFrame.recycle();
        }
    }

    /**
     * Returns whichever input is non-null when one is missing. Otherwise the background b is set
     * as overlay and the foreground a as source, timed over the whole object's duration.
     */
    private TextureFrame blendFrames(int time, RenderObject obj, TextureFrame a, TextureFrame b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        TextureFrame ret = obtainFrame();
        overlayFilter.setOverlay(b);
        overlayFilter.setSource(a);
        overlayFilter.setWidth(context.getWidth());
        overlayFilter.setHeight(context.getHeight());
        overlayFilter.setRenderData(renderInput);
        overlayFilter.setTime(time);
        overlayFilter.setDuration(obj.getDuration());
        ret.getTexture().setRenderObject(overlayFilter);
        recycleFrame(a);
        recycleFrame(b);
        return ret;
    }

    /**
     * Builds the background frame (the material, or the frame itself) scaled to the output
     * size, optionally downscaled and blurred in two passes.
     */
    private TextureFrame applyEffects(int time, TextureFrame textureFrame, RenderObject obj) {
        TextureFrame result = textureFrame;
        // A material replaces the frame as the background source; it may resolve to null, and then
        // there is no background.
        if (obj.hasMaterial()) {
            result = materialResolver.resolve(time, obj);
        }
        if (result != null) {
            TextureFrame ret = obtainFrame();
            scaleParams.setWidth(context.getWidth());
            scaleParams.setHeight(context.getHeight());
            scaleParams.setScaleType(ScaleType.CENTER_CROP);
            scaleParams.setInput(result.getTexture());
            MatrixUtils.setupMatrix(0, scaleParams.getMatrix());
            ret.getTexture().setRenderObject(scaleParams);
            // The foreground frame is skipped because renderLayer still uses it after this
            // returns.
            if (textureFrame != result) {
                recycleFrame(result);
            }
            result = ret;
        }

        if (result == null) {
            return null;
        }

        // Example zoom level 30: scale is 30/10+1 = 4, so a 1080x1920 background shrinks to
        // 270x480. A level of 5 gives 1.5, which is clamped up to 2.
        if (obj.isZoomEnabled() && obj.getZoomLevel() > 0) {
            TextureFrame ret = obtainFrame();
            int inputWidth = result.getWidth();
            int inputHeight = result.getHeight();
            float scale = MathUtils.clamp(obj.getZoomLevel() / 10.0F + 1.0F, 2.0F, 5.0F);
            int outputWidth = (int) (inputWidth / scale);
            scaleParams.setWidth(outputWidth);
            int outputHeight = (int) (inputHeight / scale);
            scaleParams.setHeight(outputHeight);
            scaleParams.setScaleType(ScaleType.FIT_XY);
            scaleParams.setInput(result.getTexture());
            MatrixUtils.setupMatrix(0, scaleParams.getMatrix());
            ret.getTexture().setRenderObject(scaleParams);
            if (textureFrame != result) {
                recycleFrame(result);
            }
            result = ret;
            // Two separable passes. Pass 0 blurs at the downscaled size with direction offset 1,
            // and pass 1 blurs with offset 0 while drawing back at the full input size.
            for (int i = 0; i < 2; i++) {
                ret = obtainFrame();
                blurParams.setPassIndex(i);
                blurParams.setDirectionOffset(1 - i);
                // Zoom level 30 gives radius 3; levels below 10 still get radius 1, and levels of
                // 110 or more are capped at 10.
                blurParams.setRadius(MathUtils.clamp((int) (obj.getZoomLevel() / 10.0), 1, 10));
                blurRenderer.setParams(blurParams);
                blurRenderer.setInputTexture(result);
                blurRenderer.setWidth(i == 0 ? outputWidth : inputWidth);
                blurRenderer.setHeight(i == 0 ? outputHeight : inputHeight);
                ret.getTexture().setRenderObject(blurRenderer);
                if (textureFrame != result) {
                    recycleFrame(result);
                }
                result = ret;
            }
        }

        return result;
    }

    /**
     * The only place frames are obtained for this step, so every intermediate frame ends up in
     * frameList.
     */
    private TextureFrame obtainFrame() {
        TextureFrame ret = TextureFrame.obtain();
        frameList.add(ret);
        return ret;
    }

    /**
     * Renders the children of a group and blends each one onto the previous result.
     */
    private TextureFrame renderGroup(int time, RenderGroup group) {
        int count = group.size();
        if (count == 0) {
            return null;
        }
        TextureFrame result = null;
        // Starts at -1 so the first renderGroupItem call renders child 0. For two plain children
        // the loop renders child 0, blends child 1 onto it, then stops when the index reaches the
        // count.
        int index = -1;
        while (index < count) {
            // Reuses an index holder when one is free, and returns it to the pool after each
            // iteration.
            int[] pool = frameBufferPool.pollFirst();
            if (pool == null) {
                pool = new int[1];
            }
            pool[0] = 0;
            TextureFrame frame = renderGroupItem(index, count, time, group, pool);
            if (frame != null) {
                // The transition of the last child consumed decides the blend; the min keeps the
                // index valid after a chain reached the end.
                RenderObject obj = group.getChild(Math.min(pool[0], count - 1));
                result = blendTransition(result, frame, obj, false);
            }
            // Skips every child that renderGroupItem already consumed through reverse transitions.
            index = pool[0];
            frameBufferPool.offer(pool);
        }
        return result;
    }

    /**
     * Renders the child after index and stores that child's position in nextIndex. Returns null
     * once the children are exhausted.
     */
    private TextureFrame renderGroupItem(int index, int count, int time, RenderGroup group, int[] nextIndex) {
        nextIndex[0] = index + 1;
        if (nextIndex[0] >= count) {
            return null;
        }
        RenderObject obj = group.getChild(nextIndex[0]);
        RenderInput transitionInfo = getTransitionInfo(obj);
        TextureFrame frame = renderLayer(time - obj.getOffset(), obj);
        // A reverse transition pulls in the next child immediately and blends it with this one
        // using this child's transition. nextIndex then advances past the pulled child, so chains
        // of reverse transitions consume several children.
        if (transitionInfo != null && transitionInfo.isReverse()) {
            frame = blendTransition(frame, renderGroupItem(nextIndex[0], count, time, group, nextIndex), obj, true);
        }
        return frame;
    }

    /**
     * a becomes the overlay and b the source, timed by obj's transition parameters; a missing
     * input returns the other unchanged.
     */
    private TextureFrame blendTransition(TextureFrame a, TextureFrame b, RenderObject obj, boolean flipReverse) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        RenderInput shape = getTransitionInfo(obj);
        if (shape != null) {
            // Overwrites the reverse flag on the cached transition parameters: true when called
            // from renderGroupItem, false from renderGroup.
            shape.setReverse(flipReverse);
        }
        int localTime = getTime(obj, shape);
        int duration = getDuration(obj, shape);
        TextureFrame ret = obtainFrame();
        overlayFilter.setOverlay(a);
        overlayFilter.setSource(b);
        overlayFilter.setWidth(context.getWidth());
        overlayFilter.setHeight(context.getHeight());
        overlayFilter.setRenderData(shape);
        overlayFilter.setTime(localTime);
        overlayFilter.setDuration(duration);
        ret.getTexture().setRenderObject(overlayFilter);
        recycleFrame(a);
        recycleFrame(b);
        return ret;
    }

    /**
     * Creates a segment renderer on first use, an image node for a source object or a video node
     * for an item list, and caches it per object.
     */
    private SegmentRenderer getNodeFor(RenderObject obj) {
        SegmentRenderer track = nodeCache.get(obj);
        if (track != null) {
            return track;
        }
        if (obj instanceof SourceRenderObject) {
            track = new ImageSourceNode(context, (SourceRenderObject) obj, this);
        } else if (obj instanceof RenderItemList) {
            track = new VideoSourceNode(context, (RenderItemList) obj, this);
        }
        nodeCache.put(obj, track);
        return track;
    }

    /**
     * Applies the object's modifiers in list order. Each pass keeps the input size and runs on its
     * own local time and duration.
     */
    private TextureFrame applyEffectChain(RenderObject obj, TextureFrame textureFrame) {
        List<RenderModifier> effects = getEffects(obj);
        for (RenderModifier renderModifier : effects) {
            int localTime = getTime(obj, renderModifier);
            int duration = getDuration(obj, renderModifier);
            LayerRenderer renderer = layerRenderer;
            // Color and blend effects and uniform parameters have dedicated filters; any other
            // modifier goes through the generic layer renderer.
            if (renderModifier instanceof ColorEffect) {
                renderer = colorFilter;
            } else if (renderModifier instanceof BlendEffect) {
                renderer = blendFilter;
            } else if (renderModifier instanceof RenderParams) {
                renderer = uniformFilter;
            }
            TextureFrame ret = obtainFrame();
            renderer.setInputTexture(textureFrame);
            renderer.setWidth(textureFrame.getWidth());
            renderer.setHeight(textureFrame.getHeight());
            renderer.setTime(localTime);
            renderer.setDuration(duration);
            renderer.setLayer(renderModifier);
            ret.getTexture().setRenderObject(renderer);
            recycleFrame(textureFrame);
            textureFrame = ret;
        }
        return textureFrame;
    }

    private TextureFrame applyFilters(RenderObject obj, TextureFrame textureFrame) {
        if (textureFrame == null) {
            return null;
        }
        // Returns null for a null frame. Otherwise filters run in list order on the already
        // blended result.
        List<Transform> filters = getFilters(obj);
        for (Transform transform : filters) {
            int localTime = getTime(obj, transform);
            int duration = getDuration(obj, transform);
            LayerRenderer renderer = layerRenderer;
            // A size transform renders at the object's shape size. Every other filter keeps the
            // size of its input, which is why the size is set only for the others below.
            if (transform instanceof SizeTransform) {
                ShapeParams shape = getTransform(obj);
                sizeFilter.setWidth(shape.getWidth());
                sizeFilter.setHeight(shape.getHeight());
                renderer = sizeFilter;
            }
            TextureFrame ret = obtainFrame();
            renderer.setInputTexture(textureFrame);
            if (renderer != sizeFilter) {
                renderer.setWidth(textureFrame.getWidth());
                renderer.setHeight(textureFrame.getHeight());
            }
            renderer.setTime(localTime);
            renderer.setDuration(duration);
            renderer.setLayer(transform);
            ret.getTexture().setRenderObject(renderer);
            recycleFrame(textureFrame);
            textureFrame = ret;
        }
        return textureFrame;
    }

    @Override
    protected void onStop() {
        // Releases the shader objects first, then the segment nodes and decoders, and the GL
        // context last, after everything that uses it.
        mirrorFilter.release();
        overlayFilter.release();
        layerRenderer.release();
        colorFilter.release();
        blendFilter.release();
        blurRenderer.release();
        uniformFilter.release();
        sizeFilter.release();
        scaleParams.release();
        materialResolver.release();
        for (SegmentRenderer track : nodeCache.values()) {
            track.start();
        }
        nodeCache.clear();
        // Stops every decoder, including material decoders that releaseStaleTextures never tracks.
        for (MediaNode source : textureCache.keySet()) {
            ScaledFrameSource track = textureCache.get(source);
            track.stop();
        }
        textureCache.clear();
        paramsCache.release();
        glContext.release();
    }

    @Override
    public int getStep() {
        return frameRate;
    }

    /**
     * Returns the cached decoder for a source, or creates and starts one. Used by leaf nodes and
     * by MaterialResolver so each source is decoded once.
     */
    ScaledFrameSource getOrCreateTrack(MediaNode source) {
        ScaledFrameSource track = textureCache.get(source);
        if (track != null) {
            return track;
        }
        // Bitmap sources get an image decoder; file sources are chosen by content as bitmap, GIF
        // or video.
        if (source instanceof BitmapSource) {
            track = new ImageFrameDecoder((BitmapSource) source, decoderConfig);
        } else if (source instanceof FileDataSource) {
            FileDataSource fileDataSource = (FileDataSource) source;
            if (fileDataSource.isBitmap()) {
                track = new BitmapFrameDecoder(fileDataSource, decoderConfig);
            } else if (fileDataSource.isGif()) {
                track = new GifFrameDecoder(fileDataSource, decoderConfig);
            } else if (fileDataSource.isVideo()) {
                track = new VideoFrameDecoder(fileDataSource, decoderConfig);
            }
        }
        // An unrecognized source yields null and is not cached, so later calls try again.
        if (track != null) {
            textureCache.put(source, track);
            track.start();
        }
        return track;
    }

    /**
     * These helpers all read the entry prepared by paramsCache.prepare for the current step.
     */
    private RenderInput getTransitionInfo(RenderObject obj) {
        return paramsCache.get(obj).renderInput;
    }

    private ShapeParams getTransform(RenderObject obj) {
        return paramsCache.get(obj).transform;
    }

    private List<RenderModifier> getEffects(RenderObject obj) {
        return paramsCache.get(obj).effects;
    }

    private List<Transform> getFilters(RenderObject obj) {
        return paramsCache.get(obj).filters;
    }

    private int getTime(RenderObject obj, RenderModifier modifier) {
        return paramsCache.get(obj).getTime(modifier);
    }

    private int getDuration(RenderObject obj, RenderModifier modifier) {
        return paramsCache.get(obj).getDuration(modifier);
    }

    /**
     * Returns the wrapper created in the constructor, not the context passed in.
     */
    public GlContext getGlContext() {
        return glContext;
    }

}
