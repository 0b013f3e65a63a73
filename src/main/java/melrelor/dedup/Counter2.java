/*
 * A long counter starting at zero whose methods all synchronize on the instance.
 */
package melrelor.dedup;

/** 简单的自增计数器 */
final class Counter2 {
    private long count;

    synchronized long next() { count+=1;return count; }
    synchronized void increment() { count+=1; }
    synchronized boolean matches(long target) { return count==target; }
}
