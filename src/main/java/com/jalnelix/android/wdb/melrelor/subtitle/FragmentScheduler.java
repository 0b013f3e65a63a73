/*
 * Emits simulated subtitle fragments on the main thread at random intervals. start stores the
 * listener and, if not already running, posts the tick runnable. Each tick takes a fragment from
 * the generator, hands it to the listener and reposts itself with a new delay. stop clears the
 * flag and the listener and removes any queued tick, and a tick that runs afterwards returns at
 * its guard. Calling start while running only swaps the listener.
 */
package com.jalnelix.android.wdb.melrelor.subtitle;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

/** 按 800-1500ms 随机间隔生成字幕文本片段。 */
public final class FragmentScheduler {
    public interface FragmentListener {
        void onFragment(String fragment);
    }

    static final long MIN_DELAY_MS = 800;
    static final long MAX_DELAY_MS = 1500;

    /**
     * Bound to the main looper, so every tick, and so every listener call, runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final SubtitleTextGenerator generator;
    private FragmentListener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops the chain: returning here without scheduleNext ends the repeating posts.
            if (!running || listener == null) return;
            listener.onFragment(generator.nextFragment());
            scheduleNext();
        }
    };

    FragmentScheduler(SubtitleTextGenerator generator) {
        this.generator = generator;
    }

    public FragmentScheduler() {
        this(new SubtitleTextGenerator(new Random()));
    }

    public boolean isRunning() { return running; }

    public void start(FragmentListener listener) {
        this.listener = listener;
        // A second start must not post another tick, or two chains would run and fragments would
        // arrive twice as often.
        if (running) return;
        running = true;
        scheduleNext();
    }

    public void stop() {
        running = false;
        listener = null;
        handler.removeCallbacks(tick);
    }

    private void scheduleNext() {
        // nextInt(701) yields 0..700, so the delay is 800..1500 ms inclusive.
        long delay = MIN_DELAY_MS + random.nextInt((int) (MAX_DELAY_MS - MIN_DELAY_MS + 1));
        handler.postDelayed(tick, delay);
    }
}
