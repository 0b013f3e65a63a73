/*
 * Parks a thread under a string key until another thread passes it a value or cancels the wait.
 * block registers a new Blocker under the key in the static map and waits on that Blocker's
 * one-slot queue. unblock finds the key, queues the value or interrupts the recorded thread, then
 * drops the key. Key checks and inserts run under the map's monitor, so a key has one waiter at a
 * time, and a cancelled or timed-out wait returns null.
 */
package melrelor.linkutil;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class Blocker<E> {

    private static Map<String, Blocker> blockers = new ConcurrentHashMap<String, Blocker>();

    private BlockingQueue<E> queue = new ArrayBlockingQueue<E>(1);

    private Thread blockedThread;

    /**
     * 线程阻塞，等待唤醒
     * @param key 同一个业务 key相同，不同的 key 互不影响
     */
    public static Object block(String key) throws Exception {
        Blocker blocker;
        synchronized (blockers) {
            if (blockers.containsKey(key)) {
                // A key already held makes the second caller fail rather than replace the first
                // waiter.
                throw new Exception();
            }
            blocker = new Blocker();
            // The thread is set before the key is published, so a null unblock that arrives before
            // await starts still interrupts this thread, and take then throws at once.
            blocker.blockedThread = Thread.currentThread();
            blockers.put(key, blocker);
        }
        return blocker.await();
    }

    /**
     * 超时阻塞线程
     */
    public static Object block(String key, long timeout) throws Exception {
        Blocker blocker;
        synchronized (blockers) {
            if (blockers.containsKey(key)) {
                throw new Exception("blocker key is useing");
            }
            blocker = new Blocker();
            blockers.put(key, blocker);
        }
        Object obj = blocker.awaitTimeout(timeout);
        // The key is freed after waking by value, by timeout (null) or by interrupt, unless unblock
        // already freed it and a new caller holds it.
        blockers.remove(key, blocker);
        return obj;
    }

    /**
     * 唤醒阻塞线程
     * @param data 为空则唤醒是取消线程的阻塞，非空则唤醒且释放数据
     */
    public static void unblock(String key, Object data) {
        synchronized (blockers) {
            if (blockers.containsKey(key)) {
                Blocker blocker = blockers.get(key);
                if (data != null) {
                    blocker.offerValue(data);
                } else {
                    // Null data cancels by interrupt; await or awaitTimeout catches the
                    // InterruptedException and returns null.
                    blocker.interruptBlocked();
                }
                // This re-enters the monitor already held and frees the key for a new block call.
                removeBlocker(key);
            }
        }
    }

    private static void removeBlocker(String key) {
        synchronized (blockers) {
            if (blockers.containsKey(key)) {
                blockers.remove(key);
            }
        }
    }

    public E awaitTimeout(long timeout){
        try {
            E value;
            blockedThread = Thread.currentThread();
            LinkLog.debug("阻塞器将阻塞线程 - name:" + blockedThread.getName() + ", time: " + timeout + "ms");
            value = queue.poll(timeout, TimeUnit.MILLISECONDS);
            return value;
        } catch (Exception e) {
            LinkLog.warn("线程阻塞异常: ", e);
            return null;
        }
    }

    public E await(){
        try {
            E value;
            blockedThread = Thread.currentThread();
            LinkLog.debug("阻塞器将阻塞线程 - name:" + blockedThread.getName() + " 知道调用 unblock 取消阻塞");
            value = queue.take();
            return value;
        } catch (Exception e) {
            LinkLog.warn("block thread error : " + e.toString());
            return null;
        }
    }

    public void interruptBlocked(){
        try {
            Thread thread = this.blockedThread;
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception e) {
            LinkLog.warn("unblock thread error : " + e.toString());
        }
    }

    public void offerValue(E value){
        if(value == null){
            return;
        }
        // A full slot drops its old value and the offer is retried, so the newest value wins: with
        // "a" queued, offering "b" fails, poll removes "a", then "b" is stored.
        while(!queue.offer(value)){
            queue.poll();
        }
    }

}
