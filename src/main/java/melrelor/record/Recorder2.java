/*
 * Recording operations: lifecycle steps, a state query, listener setters, and reading 16-bit PCM
 * samples into a short array.
 */
package melrelor.record;

public interface Recorder2 {
    int read(short[] audioData, int offsetInShorts, int sizeInShorts);

    int getState();

    void setErrorListener(ErrorListener2 listener);

    void setResultListener(ResultListener listener);

    boolean prepare();

    boolean start16();

    String finish();

    void stop();

    void release();
}
