/*
 * Receives bytes transferred, the expected total and their ratio; the shown streams pass -1 for
 * all three when the total is unknown.
 */
package melrelor.progress;

public interface ProgressListener {
    void onProgressChanged(long progress, long max, float percent);
}
