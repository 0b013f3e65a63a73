/*
 * Single-method callback that receives an untyped event object, which implementers must check and
 * cast themselves.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

public interface ProtocolListener {

    public void onEvent(Object obj);
}
