/*
 * Hands one result from one thread to another thread that is blocked waiting for it, matched by a
 * string key. block or blockWithTimeout registers a fresh blocker under the key in the static map
 * and waits on its one-slot queue. unblock, called from another thread, puts data into that slot
 * and removes the key. Every key check and map change happens under the blockers monitor, so a key
 * has at most one waiter.
 */
package com.fenvolin.lib.im.util;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ThreadBlocker2<E> {

    private static Map<String, ThreadBlocker2> blockers = new ConcurrentHashMap<String, ThreadBlocker2>();
    private Logger logger = ConnectUtils.getDefaultLogger();

    /**
     * Capacity 1: it holds at most one result, the latest one given to release.
     */
    private BlockingQueue<E> queue = new ArrayBlockingQueue<E>(1);
    private Thread waitingThread;

    /**
     * 阻塞等待，需调用unblock唤醒，key已被占用时抛出异常
     *
     * @param blockerKey           唯一标识
     */
    public static Object block(String blockerKey) throws Exception {
        ThreadBlocker2<Object> blocker;
        synchronized (blockers) {
            // A key already waited on is refused with a plain Exception. block never removes its
            // own key, so the key stays taken until unblock or removeBlocker.
            if (blockers.containsKey(blockerKey)) {
                throw new Exception();
            }
            blocker = new ThreadBlocker2<Object>();
            blockers.put(blockerKey, blocker);
        }

        return blocker.await();
    }

    /**
     * 阻塞等待，超时自动唤醒，同时删除当前key
     *
     * @param blockerKey 唯一标识
     * @param timeout    超时时间
     */
    public static Object blockWithTimeout(String blockerKey, long timeout) throws Exception {
        ThreadBlocker2<Object> blocker;
        synchronized (blockers) {
            if (blockers.containsKey(blockerKey)) {
                throw new Exception("blocker key is useing");
            }
            blocker = new ThreadBlocker2<Object>();
            blockers.put(blockerKey, blocker);
        }

        Object res = blocker.awaitWithTimeout(timeout);
        // The key is freed whether a result arrived or the wait timed out with null.
        removeBlocker(blockerKey);

        return res;
    }

    /**
     * 释放等待
     */
    public static void unblock(String blockerKey, Object data) {
        synchronized (blockers) {
            // With no waiter registered the data is dropped, so unblock must follow the block
            // call.
            if (blockers.containsKey(blockerKey)) {
                blockers.get(blockerKey).release(data);
            }
        }

        removeBlocker(blockerKey);
    }

    /**
     * 清除
     */
    public static void removeBlocker(String blockerKey) {
        synchronized (blockers) {
            if (blockers.containsKey(blockerKey)) {
                blockers.remove(blockerKey);
            }
        }
    }

    /**
     * 组内阻塞等待，支持wait超时机制
     */
    public E awaitWithTimeout(long timeout) {
        try {
            waitingThread = Thread.currentThread();
            logger.i("ThreadBlocker will block curThread(" + waitingThread.getName() + ") " + timeout + "ms");
            // 阻塞当前线程，指定时间内自动超时
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            logger.w("call unblock with return null or block thread error : " + e.toString());
            return null;
        }
    }

    public E await() {
        try {
            waitingThread = Thread.currentThread();
            logger.i("ThreadBlocker will block curThread(" + waitingThread.getName() + ")  until call unblock");
            return queue.take();
        } catch (Exception e) {
            logger.w("block thread error : " + e.toString());
            return null;
        }
    }

    /**
     * Interrupting the recorded thread makes a pending await or awaitWithTimeout return null.
     */
    public void interruptWaiter() {
        try {
            if (waitingThread != null) {
                waitingThread.interrupt();
            }
        } catch (Exception e) {
            logger.w("unblock thread error : " + e.toString());
        }
    }


    /**
     * 释放等待
     * 队列有空位时直接offer
     * 否则先poll出队列里一个队首元素(可能是上次请求的等待结果或最新超时请求)，再offer本次请求结果
     */
    public void release(E e) {
        // A null result is ignored, so release can never wake a waiter with null.
        if (e == null) {
            return;
        }

        boolean suc = false;
        // The latest value wins: if the slot holds A, release(B) fails to offer, polls A out, then
        // offers B.
        do {
            suc = queue.offer(e);
            if (!suc) {
                queue.poll();
            }
        } while (!suc);
    }
}
