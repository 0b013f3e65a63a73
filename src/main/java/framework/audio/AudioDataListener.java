/*
 * Callback contract for receiving produced bytes or a failure.
 */
package framework.audio;

public interface AudioDataListener {

    void onData(byte[] data);

    void onError(Exception e);
}
