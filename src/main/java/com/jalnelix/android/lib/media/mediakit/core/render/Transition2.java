/*
 * Fills a result for a time inside a keyframe by copying the start value's sources into it and
 * letting the subclass blend start and end values by an eased progress from 0 to 1.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.animation.TimeInterpolator;
import android.text.TextUtils;

import melrelor.image.MathUtils2;

public abstract class Transition2<T extends RenderData> {

  public final void interpolate(int time, Keyframe2<T> keyframe, T result) {
    T from = keyframe.getStartValue();
    T to = keyframe.getEndValue();
    if (from == null && to == null) {
      result.setPrimarySource(null);
      result.setSecondarySource(null);
      result.setPrimarySourcePath(null);
      result.setSecondarySourcePath(null);
      onReset(result);
      return;
    }
    // With one side missing the other serves as both ends, so the blend is constant.
    if (from == null) {
      from = to;
    }
    if (to == null) {
      to = from;
    }
    // A non-empty path wins and leaves the result's source object untouched; otherwise the path is
    // cleared and the source object copied.
    if (!TextUtils.isEmpty(from.getPrimarySourcePath())) {
      result.setPrimarySourcePath(from.getPrimarySourcePath());
    } else {
      result.setPrimarySourcePath(null);
      result.setPrimarySource(from.getPrimarySource());
    }
    if (!TextUtils.isEmpty(from.getSecondarySourcePath())) {
      result.setSecondarySourcePath(from.getSecondarySourcePath());
    } else {
      result.setSecondarySourcePath(null);
      result.setSecondarySource(from.getSecondarySource());
    }
    int position = time - keyframe.getStartTime();
    int duration = keyframe.getDuration();
    TimeInterpolator interpolator = keyframe.getInterpolator();
    float progress = 0;
    // E.g. start 1000, duration 500, time 1250 gives 0.5 before easing; zero duration or no
    // interpolator gives 0.
    if (duration != 0 && interpolator != null) {
      progress = interpolator.getInterpolation(
          MathUtils2.clamp(position * 1.f / duration, 0, 1));
    }
    onInterpolate(progress, from, to, result);
  }

  protected abstract void onReset(T t);

  protected abstract void onInterpolate(float progress, T from, T to, T result);
}
