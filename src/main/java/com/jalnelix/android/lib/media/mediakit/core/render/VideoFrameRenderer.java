/*
 * Composites one video frame per step from the render tree using OpenGL. onRender collects the
 * sources in use and has renderInfoCache build per-node state for the time. It then renders
 * recursively: leaf nodes decode through TrackNode objects, and groups fold their children
 * together with blending. Each node's frame is then rotated, reshaped to its aspect ratio,
 * filtered, combined with its background and placed by the compositor. Every intermediate frame
 * comes from obtainFrame and stays in pendingFrames until it is released early or recycled at the
 * end of onRender. Decoders are cached per source, and onStart must run first because it makes the
 * GL context current and creates the filters.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.media.mediakit.core.opengl.EglCore;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTextureRenderer;
import com.jalnelix.android.lib.media.mediakit.core.opengl.RotationMatrix;
import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import melrelor.decode2.BitmapTask;
import melrelor.decode2.CachedBitmapTask;
import melrelor.decode2.FrameProcessor2;
import melrelor.decode2.FrameRateConfig;
import melrelor.decode2.GifTask;
import melrelor.decode2.HdrVideoDecoder;
import melrelor.decode2.PooledFrame;
import melrelor.image.MediaLog;
import melrelor.media2.BitmapSource;
import melrelor.media2.MediaFile;
import melrelor.media2.SourceItem;

public class VideoFrameRenderer extends Player2<PooledFrame> {
  private final EglCore glContext;
  /**
   * The step size, taken from the frame-rate config's interval.
   */
  private int frameCount;
  private final RenderTreeBuilder renderInfoCache;
  private ColorRenderer colorEffect;
  private GaussianBlurFilter transitionEffect;
  private UniformParamFilter mirrorEffect;
  private RenderLoop clipEffect;
  private FilterRenderer defaultEffect;
  private MirrorTransformFilter compositor;
  private OverlayBlendFilter blender;
  private GlTextureRenderer scaler;
  private ShapeRenderer alphaEffect;
  private TextSourceProvider textProvider;
  /**
   * Holds one TrackNode per leaf node, created lazily by getNodeFor and cleared in onStop.
   */
  private final Map<RenderNode, TrackNode> nodeCache = new HashMap();
  /**
   * Holds every frame obtained during the current onRender. All of them are recycled once the
   * result has been copied into the target.
   */
  private final List<PooledFrame> pendingFrames = new ArrayList();
  private final FrameRateConfig config;
  /**
   * Holds one decoder per source. Decoders are started on creation and stopped either when their
   * source leaves the tree or in onStop.
   */
  private final Map<SourceItem, FrameProcessor2> sourceCache = new HashMap();
  /**
   * Holds the clip sources of the previous frame. Comparing it with currentSources decides which
   * decoders to stop.
   */
  private final List<SourceItem> previousSources = new ArrayList();
  private final List<SourceItem> currentSources = new ArrayList();
  /**
   * Reusable one-element arrays that renderGroup passes to renderChild, so a new array is not
   * allocated on each loop pass.
   */
  private final LinkedList<int[]> indexPool = new LinkedList();
  /**
   * Holds the params for the blend in blendFrames, which combines a node's frame with its
   * background.
   */
  private RenderParams2 blendParams = new RenderParams2();
  /**
   * Holds the pass settings reused by both blur passes in applyEffectsAt.
   */
  private DrawArgs effectParams = new DrawArgs();

  public VideoFrameRenderer(Timeline2 renderer) {
    this(renderer, (EglCore)null, (new FrameRateConfig.Builder2()).build());
  }

  public VideoFrameRenderer(Timeline2 renderer, EglCore context, FrameRateConfig config) {
    super(renderer);
    // The given context is passed to the new EglCore. The shorter constructors pass null for it.
    this.glContext = new EglCore(context, false);
    this.frameCount = config.getInterval();
    this.renderInfoCache = new RenderTreeBuilder(this.renderer);
    this.config = config;
  }

  public VideoFrameRenderer(Timeline2 renderer, FrameRateConfig config) {
    this(renderer, (EglCore)null, config);
  }

  @Override
  protected void onRender(int time, PooledFrame target) {
    // Sources are gathered before rendering so that updateSources afterwards can tell which ones
    // this frame used.
    this.collectSources(this.renderer);
    // The per-node state for this time must be built before renderNode reads transforms, effects
    // or blend params.
    this.renderInfoCache.buildFrame(time);
    PooledFrame midFrame = this.renderNode(time, this.renderer);
    if (midFrame == null) {
      // When nothing renders at this time, the output is cleared with 0.
      target.getGlFrame().clear(0);
    } else {
      target.getGlFrame().copyFrom(midFrame.getGlFrame());
    }

    // At this point the final composited frame is normally still pending, so a size above one
    // means some intermediate frames were not released early. They are all recycled below anyway.
    if (this.pendingFrames.size() > 1) {
      MediaLog.warn("video render midFrame size is " + this.pendingFrames.size());
    }

    Iterator iterator = this.pendingFrames.iterator();

    PooledFrame frame;
    while(iterator.hasNext()) {
      frame = (PooledFrame)iterator.next();
      frame.recycle();
    }

    this.pendingFrames.clear();
    this.updateSources();
  }

  /**
   * Stops and drops the decoder of each source that was used in the previous frame but not in this
   * one. For example, if clip A's source disappears from the tree, its decoder stops after the
   * first frame without it. Only sources gathered by collectSources are checked. Decoders created
   * for other keys, such as text-background files, stay cached until onStop.
   */
  private void updateSources() {
    Iterator iterator = this.previousSources.iterator();

    while(iterator.hasNext()) {
      SourceItem source = (SourceItem)iterator.next();
      if (!this.currentSources.contains(source)) {
        FrameProcessor2 processor = (FrameProcessor2)this.sourceCache.remove(source);
        if (processor != null) {
          processor.stop();
        }
      }
    }

    this.previousSources.clear();
    this.previousSources.addAll(this.currentSources);
  }

  /**
   * Clears the list at the root and then walks the tree depth first. Each clip source is added
   * once, even when several clips share it, and null sources are skipped.
   */
  private void collectSources(RenderNode node) {
    if (node instanceof Timeline2) {
      this.currentSources.clear();
    }

    if (node instanceof CompositeNode) {
      CompositeNode composite = (CompositeNode)node;
      int count = composite.size();

      for(int i = 0; i < count; ++i) {
        this.collectSources(composite.getChild(i));
      }
    } else if (node instanceof TrimmableClip) {
      TrimmableClip clip = (TrimmableClip)node;
      SourceItem source = clip.getSource();
      if (source != null && !this.currentSources.contains(source)) {
        this.currentSources.add(source);
      }
    }

  }

  @Override
  protected void onStart() {
    // The context is made current first so that every filter below creates its GL objects in it.
    this.glContext.makeCurrent();
    this.compositor = new MirrorTransformFilter();
    this.blender = new OverlayBlendFilter();
    this.defaultEffect = new FilterRenderer<>();
    this.alphaEffect = new ShapeRenderer();
    this.colorEffect = new ColorRenderer();
    this.transitionEffect = new GaussianBlurFilter();
    this.mirrorEffect = new UniformParamFilter();
    this.clipEffect = new RenderLoop();
    this.scaler = new GlTextureRenderer();
    this.textProvider = new TextSourceProvider(this.renderer, this);
  }

  /**
   * The time is local to the node, and a node outside 0..duration yields null. The order of steps
   * is: decode or group, rotate, reshape to the aspect ratio, apply effects, build the background,
   * place with the compositor, blend with the background, then apply transitions.
   */
  private PooledFrame renderNode(int time, RenderNode node) {
    PooledFrame target = null;
    if (time >= 0 && time <= node.getDuration()) {
      RenderParams params = this.getTransformParams(node);
      // The effect start and end times for the node's transform params. They are later fed to the
      // compositor as time and duration.
      int offsetX = this.getEffectX(node, params);
      int offsetY = this.getEffectY(node, params);
      if (node instanceof CompositeNode) {
        target = this.renderGroup(time, (CompositeNode)node);
      } else {
        TrackNode nodeObj = this.getNodeFor(node);
        if (nodeObj != null) {
          target = (PooledFrame)nodeObj.getChild(time);
        }
      }

      if (target != null) {
        int rotation = node.getRotation();
        // For 90 or 270 degrees the output swaps width and height. For example, a 1920x1080 frame
        // rotated 90 becomes 1080x1920.
        if (rotation != 0) {
          PooledFrame existingArray = this.obtainFrame();
          int frameWidth = rotation % 180 == 0 ? target.getWidth() : target.getHeight();
          int frameHeight = rotation % 180 == 0 ? target.getHeight() : target.getWidth();
          this.scaler.setWidth(frameWidth);
          this.scaler.setHeight(frameHeight);
          this.scaler.setScaleType(ScaleType.FIT_XY);
          this.scaler.setTexture(target.getGlFrame());
          RotationMatrix.applyRotation(rotation, this.scaler.getTextureMatrix());
          existingArray.getGlFrame().drawFrom(this.scaler);
          this.releaseFrame(target);
          target = existingArray;
        }

        // Reshapes the frame to the node's aspect ratio while keeping the full size along one
        // side. For a 1920x1080 frame (ratio about 1.78), a factor of 1.0 gives 1080x1080 and a
        // factor of 2.0 gives 1920x960.
        if (node.getScaleFactor() > 0.0F) {
          float ratio = node.getScaleFactor() > 0.0F ? node.getScaleFactor() : target.getScale();
          int outputWidth = 0;
          int outputHeight = 0;
          float frameRatio = (float)target.getWidth() / (float)target.getHeight();
          if (ratio >= frameRatio) {
            outputWidth = target.getWidth();
            outputHeight = (int)((float)target.getWidth() / ratio);
          } else {
            outputHeight = target.getHeight();
            outputWidth = (int)((float)target.getHeight() * ratio);
          }

          ScaleType scaleType = ScaleType.CENTER_CROP;
          // Scale mode 2 uses FIT_CENTER and mode 1 uses FIT_XY. Any other value keeps
          // CENTER_CROP.
          int scaleMode = node.getScaleMode();
          if (scaleMode == 2) {
            scaleType = ScaleType.FIT_CENTER;
          } else if (scaleMode == 1) {
            scaleType = ScaleType.FIT_XY;
          }

          PooledFrame midFrame = this.obtainFrame();
          this.scaler.setHeight(outputHeight);
          this.scaler.setWidth(outputWidth);
          this.scaler.setScaleType(scaleType);
          this.scaler.setTexture(target.getGlFrame());
          RotationMatrix.applyRotation(0, this.scaler.getTextureMatrix());
          midFrame.getGlFrame().drawFrom(this.scaler);
          this.releaseFrame(target);
          target = midFrame;
        }

        target = this.applyEffects(node, target);
      }

      // This runs even when target is null, so a node that produces no picture can still show a
      // colour or text background.
      PooledFrame background = this.applyEffectsAt(time, target, node);
      if (target != null) {
        // The compositor draws the node into a surface-sized frame, using its transform params and
        // effect times.
        PooledFrame frame = this.obtainFrame();
        GlTexture texture = frame.getGlFrame();
        this.compositor.setSource(target);
        this.compositor.setWidth(this.renderer.getWidth());
        this.compositor.setHeight(this.renderer.getHeight());
        this.compositor.setInput(params);
        this.compositor.setTime(offsetX);
        this.compositor.setDuration(offsetY);
        texture.drawFrom(this.compositor);
        this.releaseFrame(target);
        target = frame;
      }

      // The node's frame is blended over its background first, and transitions are applied to the
      // result.
      target = this.applyTransitions(node, this.blendFrames(time, node, target, background));
    }

    return target;
  }

  // nextIndex[0] receives the index following the last child rendered in this blend chain
  private PooledFrame renderChild(int childIndex, int clipCount, int time, CompositeNode composite, int[] nextIndex) {
    // This renders the child after childIndex. If that child has blending enabled, the following
    // child is rendered recursively and blended with it, so a run of blend-enabled children folds
    // into one frame. nextIndex ends at the last child consumed, or at clipCount if the run
    // reaches the end.
    nextIndex[0] = childIndex + 1;
    if (nextIndex[0] >= clipCount) {
      return null;
    } else {
      RenderNode child = composite.getChild(nextIndex[0]);
      RenderParams2 blend = this.getBlendParams(child);
      // Child time is the group time minus the child's start time.
      PooledFrame target = this.renderNode(time - child.getStartTime(), child);
      return blend != null && blend.isBlendEnabled() ? this.blendPair(target, this.renderChild(nextIndex[0], clipCount, time, composite, nextIndex), child, true) : target;
    }
  }

  /**
   * childIndex starts at -1 so the first pass renders child 0. Each pass consumes one chain from
   * renderChild and blends it onto the running result with the last child's blend params. For
   * example, with two plain children: pass one gives frame 0, pass two blends frame 1 over it, and
   * pass three finds index 2 out of range and ends the loop.
   */
  private PooledFrame renderGroup(int time, CompositeNode composite) {
    int clipCount = composite.size();
    if (clipCount == 0) {
      return null;
    } else {
      int childIndex = -1;
      PooledFrame target = null;

      while(childIndex < clipCount) {
        // Nested groups reach renderGroup again through renderNode, so each level polls its own
        // array from the pool.
        int[] nextIndex = (int[])this.indexPool.pollFirst();
        if (nextIndex == null) {
          nextIndex = new int[1];
        }

        nextIndex[0] = 0;
        PooledFrame midFrame = this.renderChild(childIndex, clipCount, time, composite, nextIndex);
        if (midFrame != null) {
          // A chain that ran to the end leaves nextIndex at clipCount, so the index is clamped to
          // the last child.
          RenderNode blendNode = composite.getChild(Math.min(nextIndex[0], clipCount - 1));
          target = this.blendPair(target, midFrame, blendNode, false);
        }

        childIndex = nextIndex[0];
        this.indexPool.offer(nextIndex);
      }

      return target;
    }
  }

  /**
   * Effects run in list order, and each pass draws into a new frame at the current size before
   * releasing the previous one. ShapeParams, ColorParams and FilterParams each select their own
   * filter. Any other type uses defaultEffect.
   */
  private PooledFrame applyEffects(RenderNode node, PooledFrame target) {
    List<RenderData> effects = this.getEffects(node);
    Iterator iterator = effects.iterator();

    while(iterator.hasNext()) {
      RenderData effect = (RenderData)iterator.next();
      int time = this.getEffectX(node, effect);
      int duration = this.getEffectY(node, effect);
      FilterRenderer processor = this.defaultEffect;
      if (effect instanceof ShapeParams) {
        processor = this.alphaEffect;
      } else if (effect instanceof ColorParams) {
        processor = this.colorEffect;
      } else if (effect instanceof FilterParams) {
        processor = this.mirrorEffect;
      }

      PooledFrame out = this.obtainFrame();
      processor.setSource(target);
      processor.setWidth(target.getWidth());
      processor.setHeight(target.getHeight());
      processor.setTime(time);
      processor.setDuration(duration);
      processor.setInput(effect);
      out.getGlFrame().drawFrom(processor);
      this.releaseFrame(target);
      target = out;
    }

    return target;
  }

  /**
   * Applies the node's masks in order. ItemSpacingDecoration entries use clipEffect and all others
   * use defaultEffect. A null frame passes straight through.
   */
  private PooledFrame applyTransitions(RenderNode node, PooledFrame target) {
    if (target == null) {
      return null;
    } else {
      List<MaskNode> effects = this.getTransitions(node);
      Iterator iterator = effects.iterator();

      while(iterator.hasNext()) {
        MaskNode effect = (MaskNode)iterator.next();
        int time = this.getEffectX(node, effect);
        int duration = this.getEffectY(node, effect);
        FilterRenderer processor = this.defaultEffect;
        if (effect instanceof ItemSpacingDecoration) {
          RenderParams params = this.getTransformParams(node);
          this.clipEffect.setHeight(target.getHeight());
          this.clipEffect.setWidth(target.getWidth());
          processor = this.clipEffect;
        }

        PooledFrame out = this.obtainFrame();
        processor.setSource(target);
        processor.setWidth(target.getWidth());
        processor.setHeight(target.getHeight());
        processor.setTime(time);
        processor.setDuration(duration);
        processor.setInput(effect);
        out.getGlFrame().drawFrom(processor);
        this.releaseFrame(target);
        target = out;
      }

      return target;
    }
  }

  /**
   * TrimmableClip is checked before Sequence. Any other node type yields null.
   */
  private TrackNode getNodeFor(RenderNode node) {
    TrackNode result = (TrackNode)this.nodeCache.get(node);
    if (result != null) {
      return result;
    } else {
      if (node instanceof TrimmableClip) {
        result = new VideoSourceNode(this.renderer, (TrimmableClip)node, this);
      } else if (node instanceof Sequence) {
        result = new ImageSourceNode(this.renderer, (Sequence)node, this);
      }

      this.nodeCache.put(node, result);
      return result;
    }
  }

  /**
   * If either input is null, the other is returned unchanged. Otherwise reverse is written into
   * the node's blend params before they configure the blender. Because those params belong to the
   * cached node state, later reads of the node's blend flag in this frame see that value. Both
   * inputs are released, and the output is surface-sized.
   */
  private PooledFrame blendPair(PooledFrame base, PooledFrame overlay, RenderNode node, boolean reverse) {
    if (base == null) {
      return overlay;
    } else if (overlay == null) {
      return base;
    } else {
      RenderParams2 params = this.getBlendParams(node);
      if (params != null) {
        params.setBlendEnabled(reverse);
      }

      int time = this.getEffectX(node, params);
      int duration = this.getEffectY(node, params);
      PooledFrame target = this.obtainFrame();
      this.blender.setSource(base);
      this.blender.setOverlaySource(overlay);
      this.blender.setWidth(this.renderer.getWidth());
      this.blender.setHeight(this.renderer.getHeight());
      this.blender.configure(params);
      this.blender.setTime(time);
      this.blender.setDuration(duration);
      target.getGlFrame().drawFrom(this.blender);
      this.releaseFrame(base);
      this.releaseFrame(overlay);
      return target;
    }
  }

  /**
   * The background is bound as the source and the node's frame as the overlay. Timing uses the
   * node's local time and its full duration.
   */
  private PooledFrame blendFrames(int time, RenderNode node, PooledFrame base, PooledFrame overlay) {
    if (base == null) {
      return overlay;
    } else if (overlay == null) {
      return base;
    } else {
      PooledFrame target = this.obtainFrame();
      this.blender.setSource(overlay);
      this.blender.setOverlaySource(base);
      this.blender.setWidth(this.renderer.getWidth());
      this.blender.setHeight(this.renderer.getHeight());
      this.blender.configure(this.blendParams);
      this.blender.setTime(time);
      this.blender.setDuration(node.getDuration());
      target.getGlFrame().drawFrom(this.blender);
      this.releaseFrame(base);
      this.releaseFrame(overlay);
      return target;
    }
  }

  /**
   * For a static node, the node's own frame is scaled to fill the surface. For any other node,
   * TextSourceProvider supplies the background. target itself is never released here because the
   * caller still uses it.
   */
  private PooledFrame applyEffectsAt(int time, PooledFrame target, RenderNode node) {
    PooledFrame frame = target;
    if (!node.isStatic()) {
      frame = this.textProvider.render(time, node);
    }

    PooledFrame candidate;
    if (frame != null) {
      candidate = this.obtainFrame();
      this.scaler.setWidth(this.renderer.getWidth());
      this.scaler.setHeight(this.renderer.getHeight());
      this.scaler.setScaleType(ScaleType.CENTER_CROP);
      this.scaler.setTexture(frame.getGlFrame());
      RotationMatrix.applyRotation(0, this.scaler.getTextureMatrix());
      candidate.getGlFrame().drawFrom(this.scaler);
      // Frames from TextSourceProvider or the decoders are not in pendingFrames, so releasing them
      // does nothing.
      if (target != frame) {
        this.releaseFrame(frame);
      }

      frame = candidate;
    }

    if (frame == null) {
      return null;
    }

    if (node.isBlurred() && node.getBlurRadius() > 0.0F) {
      candidate = this.obtainFrame();
      int width = frame.getWidth();
      int height = frame.getHeight();
      // The downscale factor is the blur radius / 10 + 1, clamped to 2..5. For example, a radius
      // of 25 gives 3.5, so a 1920x1080 frame is shrunk to 548x308, and each pass uses radius 2.
      float radius = MathUtils.clamp(node.getBlurRadius() / 10.0F + 1.0F, 2.0F, 5.0F);
      int scaledWidth = (int)((float)width / radius);
      this.scaler.setWidth(scaledWidth);
      int scaledHeight = (int)((float)height / radius);
      this.scaler.setHeight(scaledHeight);
      this.scaler.setScaleType(ScaleType.FIT_XY);
      this.scaler.setTexture(frame.getGlFrame());
      RotationMatrix.applyRotation(0, this.scaler.getTextureMatrix());
      candidate.getGlFrame().drawFrom(this.scaler);
      if (target != frame) {
        this.releaseFrame(frame);
      }

      // two blur passes: the first at the reduced size, the second back at full size
      for(int i = 0; i < 2; ++i) {
        frame = candidate;
        candidate = this.obtainFrame();
        this.effectParams.setPass(i);
        this.effectParams.setPassTarget(1 - i);
        this.effectParams.setRadius(MathUtils.clamp((int)(node.getBlurRadius() / 10.0), 1, 10));
        this.transitionEffect.setInput(this.effectParams);
        this.transitionEffect.setSource(frame);
        this.transitionEffect.setWidth(i == 0 ? scaledWidth : width);
        this.transitionEffect.setHeight(i == 0 ? scaledHeight : height);
        candidate.getGlFrame().drawFrom(this.transitionEffect);
        if (target != frame) {
          this.releaseFrame(frame);
        }
      }

      return candidate;
    }

    return frame;
  }

  /**
   * Every frame taken here is tracked, so it is recycled at the end of onRender even if nothing
   * releases it earlier.
   */
  private PooledFrame obtainFrame() {
    PooledFrame target = PooledFrame.obtain();
    this.pendingFrames.add(target);
    return target;
  }

  /**
   * Frames not obtained through obtainFrame are left alone, so their owners, such as the decoders
   * or TextSourceProvider, stay responsible for them.
   */
  private void releaseFrame(PooledFrame target) {
    if (this.pendingFrames.contains(target)) {
      this.pendingFrames.remove(target);
      target.recycle();
    }
  }

  @Override
  protected void onStop() {
    this.compositor.releaseSurface();
    this.blender.releaseSurface();
    this.defaultEffect.releaseSurface();
    this.alphaEffect.releaseSurface();
    this.colorEffect.releaseSurface();
    this.transitionEffect.releaseSurface();
    this.mirrorEffect.releaseSurface();
    this.clipEffect.releaseSurface();
    this.scaler.releaseSurface();
    this.textProvider.release();
    // Calls start() on every cached track node before the cache is cleared.
    Iterator iterator = this.nodeCache.values().iterator();

    while(iterator.hasNext()) {
      TrackNode object = (TrackNode)iterator.next();
      object.start();
    }

    this.nodeCache.clear();
    // Every cached decoder is stopped here, including ones that updateSources never checks.
    iterator = this.sourceCache.keySet().iterator();

    while(iterator.hasNext()) {
      SourceItem source = (SourceItem)iterator.next();
      ((FrameProcessor2)this.sourceCache.get(source)).stop();
    }

    this.sourceCache.clear();
    this.renderInfoCache.reset();
    // The GL context is released last, after all the GL resources created in it.
    this.glContext.release();
  }

  @Override
  public int getStepSize() {
    return this.frameCount;
  }

  /**
   * Returns the cached decoder or creates one. Bitmap sources get BitmapTask. A media file gets
   * CachedBitmapTask if it is an image, otherwise GifTask if it is animated, otherwise
   * HdrVideoDecoder if it has video. Any other source returns null and is not cached.
   */
  FrameProcessor2 getSourceRenderer(SourceItem source) {
    FrameProcessor2 renderer = (FrameProcessor2)this.sourceCache.get(source);
    if (renderer != null) {
      return renderer;
    } else {
      if (source instanceof BitmapSource) {
        renderer = new BitmapTask((BitmapSource)source, this.config);
      } else if (source instanceof MediaFile) {
        MediaFile file = (MediaFile)source;
        if (file.isImage()) {
          renderer = new CachedBitmapTask(file, this.config);
        } else if (file.isAnimated()) {
          renderer = new GifTask(file, this.config);
        } else if (file.hasVideo()) {
          renderer = new HdrVideoDecoder(file, this.config);
        }
      }

      if (renderer != null) {
        this.sourceCache.put(source, renderer);
        // The decoder is started once, when it is first created.
        renderer.start();
      }

      return renderer;
    }
  }

  private RenderParams2 getBlendParams(RenderNode node) {
    // These getters read the state that renderInfoCache.buildFrame produced for the current time.
    return this.renderInfoCache.getNodeState(node).mainFilter;
  }

  private RenderParams getTransformParams(RenderNode node) {
    return this.renderInfoCache.getNodeState(node).params;
  }

  private List<RenderData> getEffects(RenderNode node) {
    return this.renderInfoCache.getNodeState(node).children;
  }

  private List<MaskNode> getTransitions(RenderNode node) {
    return this.renderInfoCache.getNodeState(node).masks;
  }

  /**
   * Returns the effect's start time from the node's state. getEffectY returns the end time, and
   * the two are passed to filters as time and duration.
   */
  private int getEffectX(RenderNode node, RenderData effect) {
    return this.renderInfoCache.getNodeState(node).getStartTime(effect);
  }

  private int getEffectY(RenderNode node, RenderData effect) {
    return this.renderInfoCache.getNodeState(node).getEndTime(effect);
  }

  public EglCore getGlContext() {
    return this.glContext;
  }
}
