// Stand-in for the Qiniu PLDroid media streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves; the camera
// pusher is a device service not rebuilt here: hears the stream's state.
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
