/*
 * Contract for services held by ComponentRegistry, which files them by getName.
 */
package framework.service;

public interface CreativeService {
    String getName();
    void refresh();
}
