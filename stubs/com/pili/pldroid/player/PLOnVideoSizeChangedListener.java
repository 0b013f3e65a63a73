// Stand-in for the PLDroid player SDK (com.pili.pldroid.player), which no registry serves: hears the size of the played video.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
