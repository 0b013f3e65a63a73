/*
 * Lets one thread park on a string key until another thread hands it a value under the same key,
 * or until a timeout runs out. The static map holds one waiter per key. block and blockFor
 * register a new waiter while holding the map lock, then wait on its one-slot queue after
 * releasing the lock. unblock looks the waiter up, drops the value into its queue and removes the
 * key. A key has to be registered before unblock is called for it, or the value is discarded, and
 * a second block on a key still in the map throws.
 */
package com.jalnelix.android.wdb.talk.util;

import com.fenvolin.lib.log.Logger;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 按key阻塞线程，直到被释放或超时
 */
public class AckWaiter<E> {
    /**
     * Every check-then-change on this map is also wrapped in synchronized, so two threads cannot
     * both pass the containsKey test for one key.
     */
    private static Map<String,AckWaiter> blockers = new ConcurrentHashMap<>();
    /**
     * Waits with no time limit; the key stays registered after this returns and is removed by
     * unblock.
     */
    public static Object block(String key) throws Exception {
        AckWaiter blocker = null;
        synchronized (blockers){
            if(blockers.containsKey(key)){
                throw new Exception();
            }else{
                blocker = new AckWaiter();
                blockers.put(key,blocker);
            }
        }
        // The wait happens outside the lock, so unblock on another thread can take the lock and
        // deliver the value.
        return blocker != null ? blocker.await() : null;
    }

    public static Object blockFor(String key,long timeOut) throws  Exception{
        AckWaiter blocker = null;
        synchronized (blockers){
            if(blockers.containsKey(key)){
                throw new Exception("blocker key is useing");
            }else{
                blocker = new AckWaiter();
                blockers.put(key,blocker);
            }
        }
        Object object = blocker != null ?  blocker.awaitTimeout(timeOut) : null;
        // Runs whether the poll got a value or timed out with null, so the same key can be blocked
        // on again afterwards.
        removeBlocker(key);
        return object;
    }

    public static void unblock(String key, Object object){
        synchronized (blockers){
            if(blockers.containsKey(key)){
                AckWaiter blocker = blockers.get(key);
                // A null object puts nothing in the queue, so the waiter keeps waiting until its
                // timeout or an interrupt.
                blocker.release(object);
            }
        }
        removeBlocker(key);
    }

    public static void removeBlocker(String key){
        synchronized (blockers){
            if(blockers.containsKey(key)) {
                blockers.remove(key);
            }
        }
    }

    private Logger logger;
    private Thread blockingThread;
    private BlockingQueue<E> queue = new ArrayBlockingQueue<E>(1);

    public AckWaiter() {
        logger = UserSession.instance.getLogger();
    }

    public E awaitTimeout(long timeout) {
        try {
            blockingThread = Thread.currentThread();
            logger.i("ThreadBlocker will block curThread("
                    + blockingThread.getName() + ") " + timeout + "ms");
            // Returns null when timeout ms pass with no value; an interrupt lands in the catch and
            // also yields null.
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch(Exception e) {
            logger.w("call unblock with return null or block thread error : " + e.toString());
            return null;
        }
    }

    public E await() {
        try {
            blockingThread = Thread.currentThread();
            logger.i("ThreadBlocker will block curThread("
                    + blockingThread.getName() + ")  until call unblock");
            return queue.take();
        } catch(Exception e) {
            logger.w("block thread error : " + e.toString());
            return null;
        }
    }

    /**
     * Interrupts the recorded thread; await and awaitTimeout then return null through their catch
     * blocks.
     */
    public void interruptBlock(){
        try {
            if (blockingThread != null) {
                blockingThread.interrupt();
            }
        }catch (Exception e){
            logger.w("unblock thread error : " + e.toString());
        }
    }


    /**
     * 释放
     */
    public void release(E object) {
        // If the slot is full, the old value is dropped and the offer retried, so the newest wins:
        // release(a) then release(b) before any take leaves b queued.
        while (object != null && !queue.offer(object)) {
            queue.poll();
        }
    }
}
