/*
 * Wraps a single MediaPlayer for playback from a path or URL, or from an asset file descriptor,
 * and tracks progress in a StatusHolder. Every play or playAsync call tears down the current
 * player and builds a new one, so only one source is loaded at a time. The play methods only
 * prepare the source; sound starts when resume or resumeIfNeeded calls start. Each method catches
 * exceptions, sets state 600 and returns false.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer.sing;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import melrelor.state.StatusHolder;

public class AudioPlayer {

    /**
     * State values set here: 100 after preparation, 200 after start, 300 after pause, 400 after
     * stop or release, and 600 after a caught failure.
     */
    StatusHolder playbackMonitor = new StatusHolder();
    /**
     * Replaced by every play call and set to null by release.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    public AudioPlayer() {
    }

    public boolean play(String dataSource) {
        return play(dataSource, false);
    }

    /**
     * prepare blocks the calling thread until the source is ready. A true result means prepared,
     * state 100, but not yet playing.
     */
    public boolean play(String dataSource, boolean looping) {
        try {
            if (mediaPlayer != null) {
                // Any previous player is released before a new one is built, so its source and
                // listeners do not carry over to the next play.
                mediaPlayer.reset();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepare();
            playbackMonitor.toState100();
            return true;
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        }
    }

    /**
     * Returns true as soon as preparation is queued. The real outcome arrives later through
     * onPreparedListener.
     */
    public boolean playAsync(String dataSource, boolean looping, MediaPlayer.OnPreparedListener onPreparedListener) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setLooping(looping);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playbackMonitor.toState100();

                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                    return false;
                }
            });

            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        }
    }

    public boolean play(AssetFileDescriptor afd) {
        return play(afd, false);
    }

    public boolean play(AssetFileDescriptor afd, boolean looping) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());

            mediaPlayer.prepare();
            // Looping is set after prepare in this variant. The outcome matches the path variant.
            mediaPlayer.setLooping(looping);

            playbackMonitor.toState100();
            return true;
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        }
    }

    public boolean playAsync(AssetFileDescriptor afd, boolean looping, MediaPlayer.OnPreparedListener onPreparedListener) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());

            mediaPlayer.prepareAsync();


            // This variant sets no error listener, so a failed async preparation does not call
            // onPreparedListener.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.setLooping(looping);

                    playbackMonitor.toState100();


                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                }
            });


            return true;
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        }
    }

    /**
     * Starts or restarts playback from the prepared or paused state and records 200.
     */
    public boolean resume() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                playbackMonitor.toState200();
            }
            return true;
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        }
    }

    public boolean seekTo(int msec) {
        try {
            if (mediaPlayer != null) {
                // Seeking leaves the recorded state unchanged.
                mediaPlayer.seekTo(msec);
            }
            return true;
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        }
    }

    public boolean stop() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                playbackMonitor.toState400();
            }
            return true;
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        }
    }

    public boolean pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                playbackMonitor.toState300();
            }
            return true;
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        }
    }

    /**
     * start is called only when the state is 300, set by pause. In every other case the state
     * still becomes 200. For example, right after play the state is 100, and this call records 200
     * without starting playback.
     */
    public boolean resumeIfNeeded() {
        try {
            if (mediaPlayer != null) {
                // 300 is the state set by pause()
                if(playbackMonitor.getState() == 300){
                    mediaPlayer.start();
                }

                playbackMonitor.toState200();
            }
            return true;
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        }
    }

    public boolean release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

                playbackMonitor.toState400();
            }
        } catch (Exception e) {
            playbackMonitor.toState600();
            return false;
        } finally {
            // The field is cleared even when stop or release throws, so the next play always
            // builds a fresh player.
            mediaPlayer = null;
        }
        return true;
    }

    /**
     * Both methods act on the current player. Because play replaces the player, set the completion
     * listener after play; one set earlier is lost.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener){
        mediaPlayer.setOnCompletionListener(completionListener);
    }
}
