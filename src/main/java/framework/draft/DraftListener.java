/*
 * Declares three callbacks: a finish signal, a total count, and a keyed integer update.
 */
package framework.draft;

public interface DraftListener {
    void onFinish();

    void onChange(int total);

    void onUpdate(String key, int value);
}
