/*
 * Adds nothing to RecordControl; Encoder and Recorder2 extend it.
 */
package melrelor.recorder;

public interface ExtendedControl extends RecordControl {
}
