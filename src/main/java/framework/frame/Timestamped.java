/*
 * Contract for objects carrying a settable long timestamp.
 */
package framework.frame;

public interface Timestamped {
    void setTimestamp(long timestamp);

    long getTimestamp();
}
