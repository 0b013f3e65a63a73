package com.fenvolin.lib.im;

/**
 * A page's interest in IM events; it overrides the events it shows.
 */
public abstract class ImEventListener {

    /** The conversations' messages changed (a message came in or was read). */
    public void onMessageChanged() {
    }
}
