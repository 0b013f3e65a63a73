/*
 * Turns the timing of repeated surface events into an attach delay. Calls within 500 ms of the
 * previous one raise a bounce count, and that count picks 80, 250 or 800 ms. Calls within 50 ms
 * reuse the previous result. reset() clears the history, so the next call starts a fresh run.
 */
package com.cocos.lib.runtime;

/**
 * 根据 Surface 事件频率，决定把 Surface attach 到 Cocos runtime 前应该等多久。
 */
final class AttachDelayPolicy {
  static final long INITIAL_DELAY_MS = 0L;
  static final long FAST_DELAY_MS = 80L;
  static final long BOUNCE_DELAY_MS = 250L;
  static final long UNSTABLE_DELAY_MS = 800L;

  private static final long FAST_WINDOW_MS = 50L;
  private static final long RAPID_WINDOW_MS = 500L;

  private long lastTimeMs = Long.MIN_VALUE;
  private int bounceCount;
  private AttachDelay lastDelay;

  AttachDelay decideDelay(final long nowMs) {
    return computeDelay(nowMs, false);
  }

  AttachDelay computeDelay(final long nowMs, final boolean firstRuntimeSession) {
    // 极短时间内的重复调用直接沿用上一次的结果
    if (lastDelay != null && nowMs - lastTimeMs <= FAST_WINDOW_MS) {
      lastTimeMs = nowMs;
      return lastDelay;
    }

    // The sentinel check is needed: nowMs minus Long.MIN_VALUE overflows to a negative number and
    // would otherwise count as a rapid repeat.
    if (lastTimeMs != Long.MIN_VALUE && nowMs - lastTimeMs <= RAPID_WINDOW_MS) {
      bounceCount++;
    } else {
      bounceCount = 1;
    }
    lastTimeMs = nowMs;

    // Example in a first session: t=0 gives 0 ms, t=30 reuses that result, t=200 gives 250 ms
    // (count 2), and t=600 gives 800 ms (count 3).
    if (firstRuntimeSession && bounceCount == 1) {
      lastDelay = new AttachDelay(INITIAL_DELAY_MS, "initial");
    } else if (bounceCount >= 3) {
      lastDelay = new AttachDelay(UNSTABLE_DELAY_MS, "unstable");
    } else if (bounceCount == 2) {
      lastDelay = new AttachDelay(BOUNCE_DELAY_MS, "surface-bounce");
    } else {
      lastDelay = new AttachDelay(FAST_DELAY_MS, "fast");
    }
    return lastDelay;
  }

  void reset() {
    lastTimeMs = Long.MIN_VALUE;
    bounceCount = 0;
    lastDelay = null;
  }

  static final class AttachDelay {
    final long delayMs;
    final String reason;

    AttachDelay(final long delayMs, final String reason) {
      this.delayMs = delayMs;
      this.reason = reason;
    }
  }
}
