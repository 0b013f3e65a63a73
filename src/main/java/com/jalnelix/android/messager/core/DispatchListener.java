/*
 * Notified with a Dispatch describing one delivery of a message.
 */
package com.jalnelix.android.messager.core;

public interface DispatchListener {

    void onDispatch(Dispatch dispatch);
}
