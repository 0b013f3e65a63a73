package com.jalnelix.android.lib.vdplayer.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Player abstraction; AndroidMediaPlayer implements it on top of android.media.MediaPlayer.
 */
public interface IMediaPlayer {

  public static final int MEDIA_INFO_VIDEO_FIRST_FRAME = 17;
  /**
   * 701 and 702 equal the android.media.MediaPlayer buffering codes, so AndroidMediaPlayer passes
   * them through onInfo unchanged.
   */
  public static final int MEDIA_INFO_BUFFERING_START = 701;
  public static final int MEDIA_INFO_BUFFERING_END = 702;
  public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

  /**
   * Interface definition for a callback to be invoked when the media source is ready for playback.
   */
  interface OnPreparedListener {

    /**
     * Fires once prepareAsync has finished and start may be called.
     */
    void onPrepared(IMediaPlayer mp);
  }

  /**
   * Interface definition of a callback to be invoked indicating buffering status of a media
   * resource being streamed over the network.
   */
  interface OnBufferingUpdateListener {

    /**
     * Called to update status in buffering a media stream received through progressive HTTP
     * download. The received buffering percentage indicates how much of the content has been
     * buffered or played. For example a buffering update of 80 percent when half the content has
     * already been played indicates that the next 30 percent of the content to play has been
     * buffered.
     *
     * @param mp      the MediaPlayer the update pertains to
     * @param percent the percentage (0-100) of the content that has been buffered or played thus
     */
    void onBufferingUpdate(IMediaPlayer mp, int percent);
  }

  /**
   * Interface definition of a callback to be invoked indicating the completion of a seek operation.
   */
  interface OnSeekCompleteListener {

    /**
     * Called to indicate the completion of a seek operation.
     *
     * @param mp the MediaPlayer that issued the seek operation
     */
    void onSeekComplete(IMediaPlayer mp);
  }

  /**
   * Interface definition of a callback to be invoked when there has been an error during an
   * asynchronous operation.
   */
  interface OnErrorListener {

    /**
     * Called to indicate an error.
     *
     * @param mp    the MediaPlayer the error pertains to
     * @param what  the type of error that has occurred
     * @param extra an extra code, specific to the error. Typically implementation dependant.
     * @return True if the method handled the error, false if it didn't.
     */
    boolean onError(IMediaPlayer mp, int what, int extra);
  }

  /**
   * Interface definition of a callback to be invoked to communicate some info and/or warning about
   * the media or its playback.
   */
  interface OnInfoListener {

    /**
     * Called to indicate an info or a warning.
     *
     * @param mp    the MediaPlayer the info pertains to.
     * @param what  the type of info or warning, e.g. {@link #MEDIA_INFO_BUFFERING_START} or
     *              {@link #MEDIA_INFO_BUFFERING_END}
     * @param extra an extra code, specific to the info. Typically implementation dependant.
     * @return True if the method handled the info, false if it didn't.
     */
    boolean onInfo(IMediaPlayer mp, int what, int extra);
  }

  /**
   * Interface definition of a callback to be invoked indicating that a timed text is available for
   * rendering.
   */
  interface OnTimedTextListener {

    /**
     * AndroidMediaPlayer never passes a null text here.
     */
    void onTimedText(IMediaPlayer mp, VDTimedText text);
  }

  /**
   * Called to indicate that the video size is changed.
   *
   * @param mp     the MediaPlayer  associated with this callback
   * @param width  the width of the video
   * @param height the height of the video
   */
  interface OnVideoSizeChangedListener {

    /**
     * Width and height are passed through as reported by the implementation; AndroidMediaPlayer
     * forwards the platform values unchanged.
     */
    void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
  }

  /**
   * Called to indicate that the media file reaches its end of stream.
   */
  interface OnCompletionListener {

    /**
     * Called when the end of a media source has been reached during playback.
     *
     * @param mp the MediaPlayer that reached the end of the file
     */
    void onCompletion(IMediaPlayer mp);
  }

  /**
   * Implementations may ignore this. AndroidMediaPlayer does nothing, so playback stays at normal
   * speed.
   */
  void setSpeed(float speed);

  void setDisplay(SurfaceHolder sh);

  /**
   * Must be called before prepareAsync. AndroidMediaPlayer prefers the ext source on API 23 and
   * above and otherwise uses the source URI.
   */
  void setDataSource(Context context, VDMediaDataSource vdMediaDataSource) throws IOException;

  /**
   * 当前播放的视频源
   */
  VDMediaDataSource getDataSource();

  void prepareAsync();

  void start();

  void stop();

  void pause();

  void setScreenOnWhilePlaying(boolean screenOn);

  int getVideoWidth();

  int getVideoHeight();

  boolean isPlaying();

  /**
   * Position in milliseconds. AndroidMediaPlayer narrows it to int before seeking.
   */
  void seekTo(long msec);

  /**
   * Milliseconds. AndroidMediaPlayer returns 0 when the platform player is in an invalid state.
   */
  long getCurrentPosition();

  /**
   * Milliseconds. AndroidMediaPlayer returns 0 when the platform player is in an invalid state.
   */
  long getDuration();

  /**
   * In AndroidMediaPlayer the wrapped platform player cannot be replaced, so a released instance
   * should not be reused.
   */
  void release();

  /**
   * AndroidMediaPlayer swallows state errors here, so callers get no signal if reset fails.
   */
  void reset();

  void setVolume(float leftVolume, float rightVolume);

  int getAudioSessionId();

  void setAudioStreamType(int streamType);

  boolean isLooping();

  void setLooping(boolean isLooping);

  void setOnPreparedListener(OnPreparedListener listener);

  void setOnCompletionListener(OnCompletionListener listener);

  void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

  void setOnSeekCompleteListener(OnSeekCompleteListener listener);

  void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

  void setOnErrorListener(OnErrorListener listener);

  void setOnInfoListener(OnInfoListener listener);

  void setOnTimedTextListener(OnTimedTextListener listener);

  void setSurface(Surface surface);
}
