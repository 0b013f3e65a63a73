/*
 * Callback contract reporting completion, a position, or a key with its position.
 */
package melrelor.draft;

public interface DraftCallback {
    void onDone();

    void onIndex(int index);

    void onKeyIndex(String key, int index);
}
