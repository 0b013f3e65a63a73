/*
 * Drives frame-by-frame playback of a track render on a dedicated message-loop thread. Public
 * calls such as prepare, start, pause, resume, stop and seekTo change a volatile state under the
 * object lock and post a message. onLoopMessage then runs the matching hook on the loop thread,
 * renders the frame at presentationTimeUs and re-posts a process message to keep going. Subclasses
 * supply onFrameProcess and may override the onPlay hooks and onNextPresentationTime to set the
 * pacing. The track render must be set before the loop prepares, or it throws.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.os.Message;

import java.util.List;

import melrelor.looper.MessageLooper;
import melrelor.media4.Timestamped;
import melrelor.render3.MediaTrack;
import melrelor.render3.TrackRender;

abstract class BasePlayer<R extends TrackRender, T extends MediaTrack, F extends Timestamped>
        implements Player, MessageLooper.LoopListener {

    private static final String TAG = "BasePlayer";
    /**
     * Message codes handled in onLoopMessage.
     */
    private final int MESSAGE_START = 8001;
    private final int MESSAGE_RESUME = 8002;
    private final int MESSAGE_PAUSE = 8003;
    private final int MESSAGE_PROCESS = 8004;
    private final int MESSAGE_STOP = 8005;

    private Player.PlayProcessListener playProcessListener;
    private final MessageLooper messageHandler;
    // state values: 1 idle, 2 prepared, 4 playing, 8 paused, 32 stopped, 64 error
    private volatile int state = 1;
    /**
     * Current playback position in microseconds, written on the loop thread and in onLoopStop and
     * readable from any thread.
     */
    private volatile long presentationTimeUs = 0;
    /**
     * Pending seek target, or -1 when none is pending. The next process message consumes it and
     * resets it to -1.
     */
    private volatile long seekToUs = -1;
    private volatile R trackRender;

    public BasePlayer(String name) {


        messageHandler = new MessageLooper(name);
        messageHandler.setListener(this);
    }

    @Override
    public final void prepare() {

        // Allowed from idle, stopped or error, so a stopped or failed player can be prepared
        // again.
        synchronized (this) {
            if (state!= 1 && state!= 32 && state!= 64)
                return;
            state = 2;

        }

        messageHandler.start();
    }

    @Override
    public final void start() {

        synchronized (this) {
            if (state!= 2)
                return;
            state = 4;
        }

        messageHandler.sendWhat(MESSAGE_START);
    }

    @Override
    public final void pause() {

        synchronized (this) {
            if (state!= 4 && state!= 16)
                return;
            state = 8;
        }

        messageHandler.sendWhat(MESSAGE_PAUSE);
    }

    @Override
    public final void resume() {

        // From paused it returns to playing. While playing it drops the queued process message so
        // the resume message restarts the loop. From stopped it rewinds the position to 0. Any
        // other state is ignored.
        synchronized (this) {
            switch (state) {
                case 8:
                    state = 4;
                    break;
                case 4:
                    messageHandler.removeMessages(MESSAGE_PROCESS);
                    break;
                case 32:
                    presentationTimeUs = 0;
                    messageHandler.removeMessages(MESSAGE_PROCESS);
                    break;
                default:
                    return;
            }
        }

        messageHandler.sendWhat(MESSAGE_RESUME);
    }

    @Override
    public final void stop() {

        synchronized (this) {
            if (state!= 2 && state!= 4 && state!= 8
                    && state!= 16)
                return;
            state = 32;
        }

        messageHandler.sendWhat(MESSAGE_STOP);
    }

    @Override
    public void release() {

        // Clears pending messages and restarts the looper, but leaves state, position and track
        // render unchanged.
        messageHandler.clearMessages();
        messageHandler.restart();
    }

    @Override
    public final void seekTo(long timeUs) {



        // Values below -1 become -1, which means no seek is pending.
        seekToUs = Math.max(timeUs, -1);

        // While playing, the running process loop picks up seekToUs on its next frame, so only an
        // idle loop needs a fresh message. The hasMessages check keeps two from being queued.
        if (!messageHandler.hasMessages(MESSAGE_PROCESS) && state!= 4) {
            messageHandler.sendWhat(MESSAGE_PROCESS);
        }


    }


    @Override
    public void setPlayProcessListener(PlayProcessListener listener) {
        this.playProcessListener = listener;
    }

    @Override
    public PlayProcessListener getPlayProcessListener() {
        return playProcessListener;
    }

    public void setTrackRender(R trackRender) {
        this.trackRender = trackRender;
    }

    public R getTrackRender() {
        return trackRender;
    }

    @Override
    public final void onLoopMessage(Message msg) {

        Player.PlayProcessListener listener = getPlayProcessListener();

        // START and RESUME have no break, so each falls through to the process step and renders a
        // frame right away.
        switch (msg.what) {
            case MESSAGE_START:
                messageHandler.removeMessages(MESSAGE_PROCESS);
                onPlayStart();
                if (listener != null) listener.onStart();

            case MESSAGE_RESUME:
                messageHandler.removeMessages(MESSAGE_PROCESS);
                onPlayResume();
                if (listener != null) listener.onResume();


            case MESSAGE_PROCESS:
                // A negative value from getName means the position has no upper bound.
                long maxtimeUs = trackRender.getName();
                if (maxtimeUs < 0) {
                    maxtimeUs = Long.MAX_VALUE;
                }

                // A seek outside playback renders one frame, sends no progress callback and
                // schedules no next frame.
                boolean seeking = seekToUs >= 0 && (state!= 4);

                if (seekToUs >= 0) {
                    // Matches subclasses whose toString contains "Audio", such as WDAudioPlayer
                    // under the default Object.toString. Audio only jumps when the target is at
                    // least 1 s away: at 5.0 s, a seek to 5.4 s keeps 5.0 s, yet the seek is still
                    // consumed and onPlaySeekTo still runs.
                    if ( this.toString().contains("Audio")) {

                        if (Math.abs(seekToUs-presentationTimeUs) >= 1_000_000) {
                            presentationTimeUs = Math.min(seekToUs, maxtimeUs);
                        }
                    } else {
                        presentationTimeUs = Math.min(seekToUs, maxtimeUs);
                    }


                    seekToUs = -1;

                    onPlaySeekTo(presentationTimeUs);
                }

                // A position that is negative or past maxtimeUs ends playback once and stops
                // scheduling frames.
                if (presentationTimeUs <= maxtimeUs && presentationTimeUs >= 0) {

                    F f = (F) trackRender.renderAt(presentationTimeUs);
                    if (f != null && state!= 32) {
                        onFrameProcess(presentationTimeUs, f);
                        onPlayProgress(presentationTimeUs);
                        if (listener != null && !seeking)
                            listener.onProgress(presentationTimeUs);
                    }
                    // Advances even when renderAt returned null, so gaps in the track don't stall
                    // the loop.
                    presentationTimeUs = onNextPresentationTime(presentationTimeUs);

                    // Reposting here is what keeps playback running. Pause removes the message and
                    // stop leaves it unposted.
                    if (!seeking && state!= 32) {
                        messageHandler.sendWhat(MESSAGE_PROCESS);
                    }


                } else {
                    onPlayEnd();
                    if (listener != null) listener.onEnd();

                }
                break;
            case MESSAGE_PAUSE:
                onPlayPause();

                if (listener != null) listener.onPause();
                messageHandler.removeMessages(MESSAGE_PROCESS);
                break;
            case MESSAGE_STOP:
                onPlayStop();


                // Drops everything queued, including any process message.
                messageHandler.clearMessages();
                break;
        }
    }

    @Override
    public final void onLoopPrepare() {
        // Runs when the loop prepares. Without a track render it throws instead of preparing.
        if (trackRender == null) {
            throw new NullPointerException(BasePlayer.this.toString() + " must be set track");
        }
        onPrepareTrackRender(trackRender);
        trackRender.getPtsOffset();

        // Track offsets are fixed before the subclass hook and the onPrepared callback, so both
        // see the summed durations.
        appendTracks();
        onPlayPrepare();
        Player.PlayProcessListener listener = getPlayProcessListener();
        if (listener != null) listener.onPrepared();
    }

    /**
     * With more than one track, every track's duration is overridden with the sum. For example, 3
     * s + 2 s + 4 s gives 9 s. Track i+1 gets the summed durations of tracks 0..i as its time offset.
     */
    protected void appendTracks() {
        List<T> tracks = (List<T>) getTrackRender().getTracks();
        // A single track keeps its own duration and offset.
        if (tracks == null || tracks.size() <= 1) {
            return;
        }
        long curTimeOffset=0;
        for(T t:tracks){
            long name = t.getDuration();
            curTimeOffset += name;
        }

        getTrackRender().setTotalDuration(curTimeOffset);
        long offset = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (i + 1 < tracks.size()) {
                long name = tracks.get(i).getDuration();
                offset += name;
                tracks.get(i + 1).setTimeOffset(offset);
            }
            tracks.get(i).setDurationOverride(curTimeOffset);
        }
    }

    protected void onPrepareTrackRender(R trackRender) {
    }

    @Override
    public final void onLoopStop() {
        // Resets the position and any pending seek, so a later prepare and start begin at 0.
        state = 32;
        presentationTimeUs = 0;
        seekToUs = -1;


        trackRender.getType();
        onPlayStop();

        Player.PlayProcessListener listener = getPlayProcessListener();
        if (listener != null) listener.onStop();
    }

    @Override
    public final void onLoopError(Exception e) {
        // The error state lets prepare run again.
        state = 64;
        onPlayError(e);

        Player.PlayProcessListener listener = getPlayProcessListener();
        if (listener != null) listener.onError(e);
    }

    protected void post(Runnable r) {
        messageHandler.post(r);
    }

    @Override
    public int getState() {
        return state;
    }


    @Override
    public long getPresentationTime() {
        return presentationTimeUs;
    }

    protected void onPlayPrepare() {
    }

    protected void onPlayStart() {
    }

    protected void onPlayResume() {
    }

    protected void onPlaySeekTo(long timeUs) {
    }

    protected void onPlayPause() {

    }

    protected void onPlayStop() {
    }

    protected void onPlayError(Exception e) {
    }

    protected void onPlayEnd() {
    }

    protected void onPlayProgress(long timeUs) {
    }


    /**
     * The default step is the render's frame duration. WDAudioPlayer overrides it to pace playback
     * against wall-clock time.
     */
    protected long onNextPresentationTime(long v) {
        return v + trackRender.getDuration();
    }

    protected abstract void onFrameProcess(long timeUs, F f);
}
