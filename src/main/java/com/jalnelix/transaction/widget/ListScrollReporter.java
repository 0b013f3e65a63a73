/*
 * Reports a TransactionRecycleView's visible item range to a VisibleRangeListener once scrolling
 * has paused for one second. Reaching the idle state queues a delayed message on a handler bound
 * to a background thread shared by every instance. Dragging or settling again removes the pending
 * message, so a pause shorter than a second yields no report. When the message runs, it reads the
 * first and last visible positions and passes them to the listener on that background thread.
 */
package com.jalnelix.transaction.widget;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

public class ListScrollReporter extends RecyclerView.OnScrollListener {
    private final static int MSG_REPORT = 1;
    private TransactionRecycleView recyclerView;
    private VisibleRangeListener visibleRangeListener;
    private static HandlerThread scrollThread;
    private Handler handler;

    public ListScrollReporter(TransactionRecycleView recyclerView, VisibleRangeListener rangeListener) {
        this.recyclerView = recyclerView;
        this.visibleRangeListener = rangeListener;
        // The field is shared, so all instances use one handler thread.
        if (scrollThread == null) {
            scrollThread = ShadowHandlerThread.newHandlerThread("spoorThread", "\u200bcom.jalnelix.transaction.widget.TransactionSpoorOnScrollListener");
            ShadowThread.setThreadName(scrollThread, "\u200bcom.jalnelix.transaction.widget.TransactionSpoorOnScrollListener").start();
        }
        // Each instance has its own handler on the shared looper, so removeMessages only cancels
        // this instance's pending report.
        handler = new Handler(scrollThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_REPORT && visibleRangeListener != null) {
                    visibleRangeListener.onVisibleRangeChanged(
                            ListScrollReporter.this.recyclerView.getFirstVisiblePosition(),
                            ListScrollReporter.this.recyclerView.getLastVisiblePosition()
                    );
                }
            }
        };
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // A new drag or fling cancels a report that is still waiting.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            if (handler != null && visibleRangeListener != null) {
                handler.removeMessages(MSG_REPORT);

                Log.i("TriggerListToReport", "timer_cancel");
            }
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (handler != null && visibleRangeListener != null) {
                // For example, if scrolling stops at 0 ms, the report runs at 1000 ms unless a
                // drag at 600 ms removes it first.
                handler.sendEmptyMessageDelayed(MSG_REPORT, 1000);

                Log.i("TriggerListToReport", "scrol_end");
            }
        }
    }
}
