// Stand-in for the PLDroid player SDK (com.pili.pldroid.player), which no registry serves: hears how much of the video is buffered.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
