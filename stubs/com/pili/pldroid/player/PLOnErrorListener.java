// Stand-in for the PLDroid player SDK (com.pili.pldroid.player), which no registry serves: hears a playback error (true when handled).
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
