/*
 * Lets one thread wait for a value that another thread hands over under a string key. setBlocker
 * registers a new blocker in the static map and parks the caller on a one-slot queue, either until
 * a value arrives or up to a timeout. setUnblock(key, value) delivers the value, or interrupts the
 * waiting thread when the value is null, and then drops the key. The map lock is held only while
 * registering or delivering, never while waiting.
 */
package com.qualator.lib.connect.utils;

import com.fenvolin.lib.log.Logger;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ThreadBlocker<E> {
    private Logger logger = ConnectUtils.getDefaultLogger();
    /**
     * Capacity one, so only the latest delivered value is kept for the waiter.
     */
    private BlockingQueue<E> mResultQueue = new ArrayBlockingQueue<E>(1);

    private static Map<String, ThreadBlocker> mBlockerMap = new ConcurrentHashMap<String, ThreadBlocker>();
    private Thread blockThread;

    public static Object setBlocker(String key) throws Exception {
        ThreadBlocker blocker;
        synchronized (mBlockerMap) {
            // A key may have only one waiter at a time; a second setBlocker on a live key throws.
            if (mBlockerMap.containsKey(key)) {
                throw new Exception();
            }
            blocker = new ThreadBlocker();
            mBlockerMap.put(key, blocker);
        }
        // block outside the lock so that setUnblock can reach the blocker
        return blocker.block();
    }


    public static Object setBlocker(String key,long timeout) throws Exception {
        ThreadBlocker blocker = null;
        synchronized (mBlockerMap) {
            if (mBlockerMap.containsKey(key)) {
                throw new Exception("blocker key is useing");
            }
            blocker = new ThreadBlocker();
            mBlockerMap.put(key, blocker);
        }
        Object result = blocker.block(timeout);
        // The timed form removes its own key after waking, whether a value came or the timeout ran
        // out, so the key can be reused. The untimed form leaves removal to setUnblock.
        setUnblock(key);
        return result;

    }

    public static void setUnblock(String key,Object value) {
        synchronized (mBlockerMap) {
            if (mBlockerMap.containsKey(key)) {
                ThreadBlocker blocker = mBlockerMap.get(key);
                blocker.unblock(value);
            }
        }
        setUnblock(key);
    }

    public static void setUnblock(String key) {
        synchronized (mBlockerMap) {
            if (mBlockerMap.containsKey(key)) {
                mBlockerMap.remove(key);
            }
        }
    }

    public E block(long timeout) {
        try {
            blockThread = Thread.currentThread();
            logger.i("ThreadBlocker will block curThread("+blockThread.getName()+") "+timeout+"ms");
            // Returns null when the time runs out; for example, with a timeout of 500 and nothing
            // offered within 500 ms, the result is null.
            return mResultQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            logger.w("call unblock with return null or block thread error : " + e.toString());
            return null;
        }
    }

    public E block() {
        try {
            blockThread = Thread.currentThread();
            logger.i("ThreadBlocker will block curThread("+blockThread.getName()+")  until call unblock");
            return mResultQueue.take();
        } catch (Exception e) {
            logger.w("block thread error : " + e.toString());
            return null;
        }
    }

    public void unblock() {
        try {
            if(blockThread != null){
                // The interrupt makes take or poll throw InterruptedException, which block catches
                // and turns into a null result.
                blockThread.interrupt();
            }
        } catch (Exception e) {
            logger.w("unblock thread error : " + e.toString());
        }
    }

    public void unblock(E obj) {
        if (obj == null) {
            unblock();
            return;
        }
        // If a value is already waiting, it is removed so the newer one fits in the single slot.
        while (!mResultQueue.offer(obj)) {
            mResultQueue.poll();
        }
    }
}
