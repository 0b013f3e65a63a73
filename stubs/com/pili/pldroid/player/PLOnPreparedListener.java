// Stand-in for the PLDroid player SDK (com.pili.pldroid.player), which no registry serves: hears the video is ready to play (after preparedTime ms).
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
