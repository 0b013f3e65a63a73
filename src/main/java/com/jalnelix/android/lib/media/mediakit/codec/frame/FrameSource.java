/*
 * Contract for a media frame source that FrameHandler drives on its own thread: lifecycle calls, a
 * pump step, state queries and a single-frame read. Nested listener interfaces carry buffers,
 * format changes, state changes, errors and positions. The buffer and state listeners have empty
 * defaults, so implementers override only the callbacks they need.
 */
package com.jalnelix.android.lib.media.mediakit.codec.frame;

import android.media.MediaFormat;

public interface FrameSource {

    /**
     * 获取当前是视频还是音频
     * @return
     */
    FrameType getFrameType();

    void initialize();

    void begin();

    void resume();

    void finish();

    boolean isFinished();

    /**
     * 获取输出的format
     * @return
     */
    MediaFormat getOutputFormat();


    /**
     * 跳转
     * @param position
     */
    void seek(long position);

    /**
     * FrameHandler calls this repeatedly on its thread, and a true result queues another call.
     */
    boolean pump();

    boolean isStopped();

    boolean hasPendingInput();

    boolean isInputEnded();

    boolean isOutputEnded();

    boolean readFrame();

    interface BufferListener {

        default void onInput(FrameBuffer buffer) {
        }

        default void onOutput(FrameBuffer buffer) {
        }

        default void onReset() {
        }
    }


    interface FormatListener {
        /**
         * frame source中的format变化了
         * @param format
         */
        void onFormatChanged(MediaFormat format);
    }


    interface StateListener {
        default void onStart() {
        }

        default void onStop() {
        }

        default void onPause() {
        }

        default void onComplete() {
        }
    }

    interface ErrorListener2 {
        void onError(Exception e);
    }

    interface TimeListener {

        void onPosition(long position);
    }
}
