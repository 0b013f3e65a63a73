/*
 * Extends Player with audio controls: setting volume, supplying an AudioSource for rendering, and
 * reading the AudioTrackRender.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import framework.render2.AudioSource;
import framework.render2.AudioTrackRender;

interface AudioPlayerControl extends Player{
    void setVolume(float value);

    void setTrackRender(AudioSource audioSource);

    AudioTrackRender getAudioTrack();
}
