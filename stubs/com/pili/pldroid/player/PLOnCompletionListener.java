// Stand-in for the PLDroid player SDK (com.pili.pldroid.player), which no registry serves: hears a played video reached its end.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
