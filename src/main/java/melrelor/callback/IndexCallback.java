/*
 * Callback that receives a single int index.
 */
package melrelor.callback;

public interface IndexCallback {
    void onIndex(int index);
}
