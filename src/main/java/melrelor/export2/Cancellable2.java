/*
 * Declares a single cancel operation for work that can be stopped before it ends.
 */
package melrelor.export2;

public interface Cancellable2 {

    public void cancel();
}
