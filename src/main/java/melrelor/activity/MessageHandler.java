/*
 * Callbacks that each take a Message, one per message kind; the shown implementations use them to
 * finish the activity the message refers to.
 */
package melrelor.activity;

import android.os.Message;

public interface MessageHandler {
    void handleTokenMessage(Message message);
    void handleActivityMessage(Message message);
    void handleDestroyMessage(Message message);
    void handleFinishMessage(Message message);
}
