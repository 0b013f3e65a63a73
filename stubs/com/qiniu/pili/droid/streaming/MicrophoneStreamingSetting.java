// Stand-in for the Qiniu PLDroid media streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves; the camera
// pusher is a device service not rebuilt here: the microphone's settings.
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {
}
