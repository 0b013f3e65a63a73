/*
 * Returned by the uploaders; cancel either stops the matching request or does nothing.
 */
package melrelor.upload2;

public interface Cancelable {
    void cancel();
}
