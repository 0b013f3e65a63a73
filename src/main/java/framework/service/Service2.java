/*
 * Contract for ServiceManager entries, which are keyed by getServiceName.
 */
package framework.service;

public interface Service2 {
    String getServiceName();

    void onDestroy();
}
