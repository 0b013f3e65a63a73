/*
 * Receives network result messages on a Handler's looper and holds them until a target object is
 * bound. handleMessage reads arg1 to pick success or failure; for success it reports the path
 * before the response. While no target is set, each callback is stored in one of three FIFO
 * queues, and bindTarget replays them. The base callbacks do nothing once a target is bound, so
 * delivery to the target has to come from overrides.
 */
package com.fenvolin.qualator.buyer.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.internal.util.Predicate;
import com.fenvolin.net.error.NetError;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 网络请求消息处理
 */
public class RequestHandler<T> extends Handler {
    /**
     * Null until bindTarget and again after unbindTarget. Every on* callback queues its event
     * while this is null.
     */
    private T target;
    /**
     * Each queue is drained in arrival order, but bindTarget empties them one queue at a time.
     */
    private Queue<SuccessStickyBean> successStickyBeans = new LinkedList<>();
    private Queue<FailStickyBean> failStickyBeans = new LinkedList<>();
    private Queue<ReceiveStickyBean> receiveStickyBeans = new LinkedList<>();

    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public RequestHandler() {
        super();
    }

    public RequestHandler(Looper looper) {
        super(looper);
    }

    /**
     * The target is assigned before draining, so callbacks invoked by the replay see it non-null
     * and do not re-queue. Replay order is successes, then paths, then failures: success A, fail
     * B, success C received while unbound replay as A, C, B.
     */
    public void bindTarget(T t) {
        this.target = t;
        if (!successStickyBeans.isEmpty()) {
            SuccessStickyBean successStickyBean;
            while ((successStickyBean = successStickyBeans.poll()) != null) {
                onSuccess(successStickyBean.what, successStickyBean.response);
            }
        }

        if (!receiveStickyBeans.isEmpty()) {
            ReceiveStickyBean receiveStickyBean;
            while ((receiveStickyBean = receiveStickyBeans.poll()) != null) {
                onReceivePath(receiveStickyBean.what, receiveStickyBean.path);
            }
        }

        if (!failStickyBeans.isEmpty()) {
            FailStickyBean failStickyBean;
            while ((failStickyBean = failStickyBeans.poll()) != null) {
                onFail(failStickyBean.what, failStickyBean.error);
            }
        }
    }

    /**
     * Only clears the reference. Events arriving afterwards are queued again until the next
     * bindTarget.
     */
    public void unbindTarget() {
        target = null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with a null obj are ignored, as is any arg1 other than 1 or 2.
        super.handleMessage(msg);
        Object obj = msg.obj;
        if (obj != null) {
            int arg = msg.arg1;
            // arg1: 1 = success, 2 = failure
            if (arg == 1) {
                // obj must be a ResponseEntity when arg1 is 1 and a NetError when it is 2;
                // otherwise the cast throws on the handler's thread.
                AbsBusinessResponseHandler.ResponseEntity responseEntity = (AbsBusinessResponseHandler.ResponseEntity) obj;
                // The path is reported before the response, so overrides see onReceivePath ahead
                // of onSuccess for the same what.
                onReceivePath(msg.what, responseEntity.path);
                onSuccess(msg.what, responseEntity.response);
            } else if (arg == 2) {
                onFail(msg.what, (NetError) obj);
            }
        }
    }

    public T getTarget() {
        return target;
    }

    /**
     * Queues the result only while unbound. With a target set, the base version does nothing.
     */
    protected void onSuccess(int what, Object result) {
        if (target == null) {
            SuccessStickyBean successStickyBean = new SuccessStickyBean(what, result);
            successStickyBeans.offer(successStickyBean);
        }
    }


    protected void onFail(int what, NetError error) {
        if (target == null) {
            FailStickyBean failStickyBean = new FailStickyBean(what, error);
            failStickyBeans.offer(failStickyBean);
        }
    }

    protected void onReceivePath(int what, String path) {
        if (target == null) {
            ReceiveStickyBean receiveStickyBean = new ReceiveStickyBean(what, path);
            receiveStickyBeans.offer(receiveStickyBean);
        }
    }


    /**
     * Holders for queued events. The three classes differ only in their payload type.
     */
    private class ReceiveStickyBean {
        int what;
        String path;

        public ReceiveStickyBean(int what, String path) {
            this.what = what;
            this.path = path;
        }
    }

    private class FailStickyBean {
        int what;
        NetError error;

        public FailStickyBean(int what, NetError error) {
            this.what = what;
            this.error = error;
        }
    }

    private class SuccessStickyBean {
        int what;
        Object response;

        public SuccessStickyBean(int what, Object response) {
            this.what = what;
            this.response = response;
        }
    }
}
