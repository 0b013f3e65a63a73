/*
 * Plays PCM audio frames from an AudioSource through an AudioTrack on the player's loop thread. On
 * prepare it builds the AudioTrack from the source's sample rate, channel count and bit depth.
 * Each processed frame is written with a blocking write. onNextPresentationTime sleeps to keep
 * pace with wall-clock time and skips ahead when playback falls behind. Start, pause and resume
 * map onto the AudioTrack, while seek, resume and stop reset the pacing clock.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

import melrelor.media4.Frame;
import melrelor.render3.AudioRender;
import melrelor.render3.AudioSource;

public class WDAudioPlayer extends BasePlayer<AudioSource, AudioRender, Frame> implements AudioPlayerApi {

    private final String TAG = "WDAudioPlayer";
    /**
     * 声音的Track
     */
    AudioTrack audioTrack = null;
    private long prevPlayTimeUs = -1;
    private long frameInterval = AUDIO_FRAME_INTERVAL;
    /**
     * Wall-clock time in microseconds of the last paced step, or -1 to restart pacing.
     */
    private long preTimePlayUs = -1;
    /**
     * At 48000 Hz, 1024 * 1000000 / 48000 = 21333 us. This value is used until onPlayPrepare
     * recomputes it from the real rate.
     */
    private static final int AUDIO_FRAME_INTERVAL = 21333; //AAC每帧的持续时间(微秒)被计算为 (1024*1000*1000)/采样率.


    public WDAudioPlayer() {
        super("AudioPlayerThread");


    }

    @Override
    public void setVolume(final float level) {
        // Runs on the player's message thread, so the change applies only after earlier queued
        // messages.
        post(() -> {
            if (audioTrack != null) {
                audioTrack.setStereoVolume(level, level);
            }
        });
    }

    @Override
    protected void onPrepareTrackRender(AudioSource audioSource) {
        super.onPrepareTrackRender(audioSource);

    }


    @Override
    protected void onPlayPrepare() {

        if (getTrackRender() != null && getTrackRender().getTracks().size() > 0) {

            int audioChannelCount = getTrackRender().getChannelCount();
            int sampleRate = getTrackRender().getSampleRate();
            int bitDepth = getTrackRender().getBitDepth();

            int audioFormat =AudioFormat.ENCODING_PCM_16BIT;
            // 32-bit depth maps to float PCM and 8-bit to 8-bit PCM. Any other depth uses 16-bit.
            if (bitDepth == 32) {
                audioFormat = AudioFormat.ENCODING_PCM_FLOAT;
            } else if (bitDepth == 8) {
                audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            }

            int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            // Only a channel count of exactly 1 gives mono. Anything else plays as stereo.
            if (audioChannelCount == 1) {
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            }

            //通过以上首选配置，设置可用的配置：采样率、通道配置

            int playBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            int byteOfSample = bitDepth == 32 ? 4 : (bitDepth == 8 ? 1 : 2);
            // Frame size in bytes, for example 4 * 2 = 8 for float stereo. With a minimum buffer
            // of 3529 bytes, 3529 * 4 = 14116 rounds down to 14112, a whole number of 8-byte
            // frames.
            int LAudioFormat = byteOfSample * audioChannelCount;
            // 保证缓冲区大小为采样帧大小的整数倍
            playBufSize = (playBufSize * 4) / LAudioFormat * LAudioFormat;
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    channelConfig, audioFormat,
                    playBufSize, AudioTrack.MODE_STREAM);
            // At 44100 Hz this is 1024000000 / 44100 = 23219 us per 1024-sample frame.
            frameInterval = (1024 * 1000 * 1000) / sampleRate;
        } else {
            Log.i(TAG, " there is not track render");
        }


    }


    @Override
    protected void onFrameProcess(long timeUs, Frame wdFrame) {

        // Nothing is written if onPlayPrepare found no tracks.
        if (audioTrack != null) {
            ByteBuffer buffer = wdFrame.getBuffer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getHeight() is passed as the byte count, and on the oldest path getWidth() is
                // the array offset. WRITE_BLOCKING holds the loop thread until the data is queued,
                // which also throttles playback.
                audioTrack.write(buffer, wdFrame.getHeight(), AudioTrack.WRITE_BLOCKING, wdFrame.getTimestamp());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioTrack.write(buffer, wdFrame.getHeight(), AudioTrack.WRITE_BLOCKING);
            } else {
                byte[] bytes = new byte[wdFrame.getHeight()];
                buffer.get(bytes);
                audioTrack.write(bytes, wdFrame.getWidth(), wdFrame.getHeight());
            }
        }
    }


    @Override
    public AudioRender getAudioTrack() {
        // Returns null unless the source holds exactly one track.
        if (getTrackRender() != null && getTrackRender().getTracks().size() == 1) {
            return (AudioRender) getTrackRender().getTracks().get(0);
        }
       return  null;
    }

    @Override
    protected long onNextPresentationTime(long v) {

        // The first call after a reset only records the clock and steps one frame.
        if (preTimePlayUs < 0) {
            preTimePlayUs = System.nanoTime() / 1000;
        } else {
            long diff = (System.nanoTime() / 1000) - preTimePlayUs;
            long sleepTimeUs = frameInterval - diff;
            // Counts whole frames of lateness. With a 21333 us interval and 70000 us elapsed,
            // sleepTimeUs is -48667, so round(2.28) = 2 frames are skipped and the time moves by 3
            // * 21333 = 63999 us.
            int frameCount = (int) (Math.round(Math.max(0, -sleepTimeUs)*1.0f / frameInterval));
            if (sleepTimeUs > 0) {
                try {
                    // Sleeps the remaining time in whole milliseconds, so 11333 us becomes 11 ms.
                    Thread.sleep(sleepTimeUs / 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            preTimePlayUs = System.nanoTime() / 1000;
            return v+frameInterval*(frameCount+1);
        }
        return  v+frameInterval;
    }


    @Override
    protected void onPlaySeekTo(long timeUs) {
        super.onPlaySeekTo(timeUs);
        // Resetting the pacing clock keeps the jump from counting as lateness and skipping frames.
        preTimePlayUs = -1;
    }

    @Override
    protected void onPlayStart() {
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    @Override
    protected void onPlayPause() {
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    @Override
    protected void onPlayResume() {
        // Time spent paused would otherwise count as lateness and skip frames on the first step.
        preTimePlayUs = -1;

        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    @Override
    protected void onPlayStop() {
        preTimePlayUs = -1;
        if (audioTrack != null) {
            // Releases the AudioTrack when the loop stops.
            audioTrack.release();
        }
    }


}
