/*
 * Base for processors driven by start7, pause and release; it keeps the given Timeline2 in
 * renderTarget for subclasses in the package.
 */
package com.jalnelix.android.lib.media.mediakit.core;

import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;

/**
 * 媒体处理器
 */
public abstract class MediaProcessor {

  // 渲染目标
  Timeline2 renderTarget;

  public MediaProcessor(Timeline2 renderTarget) {
    this.renderTarget = renderTarget;
  }

  public abstract void start7();

  public abstract void pause();

  public abstract void release();
}
