/*
 * Declares step, key and key-status callbacks, visible only inside this package.
 */
package framework.draft;

interface DraftObserver {

    void onStep(int index);

    void onKey(final String key);

    void onEvent(final String key, int status);
}
