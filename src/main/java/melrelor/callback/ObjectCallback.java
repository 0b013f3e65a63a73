/*
 * Callback that receives a single object of any type.
 */
package melrelor.callback;

public interface ObjectCallback {
    void onObject(Object object);
}
