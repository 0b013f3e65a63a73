package melrelor.listener;

import melrelor.record.ErrorListener2;

/**
 * Told when audio recording fails, with the error code and message.
 */
public interface RecordErrorListener extends ErrorListener2 {
}
