/*
 * Reports which adapter positions are visible once a list has stayed still for one second after
 * scrolling. Scroll-state changes arrive from RecyclerView. Becoming idle schedules a delayed
 * message on a private background handler thread, and dragging or settling removes it, so only an
 * unbroken one-second pause reaches the listener. When the message fires, the handler reads the
 * first and last visible positions from the view. It passes them to onVisibleRangeChanged on that
 * background thread, not on the main thread.
 */
package com.jalnelix.transaction.widget;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

/**
 * 数据曝光上报策略 -- 1s秒延迟上报
 */
public class TransactionSpoorOnScrollListener extends RecyclerView.OnScrollListener {


    private TransactionRecycleView recyclerView;
    private VisibleRangeListener listener;
    private static final int MSG_TRIGGER = 1;//触发上报回调
    private HandlerThread thread;
    private Handler handler;


    public TransactionSpoorOnScrollListener(TransactionRecycleView recyclerView, VisibleRangeListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;

        // The field is always null in a new instance, so each listener object starts its own
        // handler thread.
        if (thread == null){
            // The thread is started before its Looper is read below, because getLooper only
            // returns a Looper for a thread that has been started.
            thread = ShadowHandlerThread.newHandlerThread("spoorThread","\u200bcom.jalnelix.transaction.widget.TransactionSpoorOnScrollListener");
            ShadowThread.setThreadName(thread,"\u200bcom.jalnelix.transaction.widget.TransactionSpoorOnScrollListener").start();

            handler = new Handler(thread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MSG_TRIGGER){
                        if (TransactionSpoorOnScrollListener.this.listener!=null){
                            // Positions are read when the message fires, not when scrolling
                            // stopped, so they describe the list as it is one second later.
                            TransactionSpoorOnScrollListener.this.listener.onVisibleRangeChanged(TransactionSpoorOnScrollListener.this.recyclerView.getFirstVisiblePosition(),TransactionSpoorOnScrollListener.this.recyclerView.getLastVisiblePosition());
                        }
                    }
                }
            };
        }

    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if (handler!=null&&listener!=null){
                    // Example: the list stops at t=0 ms, which queues a report for t=1000 ms. A
                    // drag at t=600 ms removes it, and the next idle state queues a fresh one for
                    // another full second.
                    handler.sendEmptyMessageDelayed(MSG_TRIGGER,1000);//空闲态 Y秒内没有触摸事件发生，触发上报
                    Log.i("TriggerListToReport","scrol_end");
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (handler!=null&&listener!=null){
                    handler.removeMessages(MSG_TRIGGER);//非空闲态 取消
                    Log.i("TriggerListToReport","timer_cancel");
                }
                break;
        }
    }

}
