/*
 * Empty holder class whose private constructor blocks instantiation.
 */
package framework.monitor;

public final class MonitorUtils {
    
    private MonitorUtils() {
    }
}
