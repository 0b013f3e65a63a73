/*
 * Player contract for audio that adds volume control, a way to attach an AudioSource, and access
 * to its AudioRender track.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import melrelor.render3.AudioRender;
import melrelor.render3.AudioSource;

interface AudioPlayerApi extends Player {
    void setVolume(float volume);

    void setTrackRender(AudioSource trackRender);

    AudioRender getAudioTrack();
}
