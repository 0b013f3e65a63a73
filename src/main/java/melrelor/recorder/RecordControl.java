/*
 * Declares the start, state query, pause, stop and release controls that combiners, encoders and
 * recorders share.
 */
package melrelor.recorder;

interface RecordControl {
    void start6();

    boolean isRecording();

    void pause();

    void stop();

    void release();
}
