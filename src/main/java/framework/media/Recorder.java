/*
 * Adds no members to RecordControl; VideoRecorder and MediaEncoder build on it.
 */
package framework.media;

public interface Recorder extends RecordControl {
}
