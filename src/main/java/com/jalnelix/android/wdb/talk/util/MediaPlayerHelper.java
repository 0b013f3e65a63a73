/*
 * Plays one sound at a time from a raw resource or a Uri through a single shared MediaPlayer. Each
 * play call, holding the helper's lock, stops and releases the previous player, creates a new one
 * and hands the start to a single background daemon thread. That task takes the same lock and
 * starts the player only if no later call has replaced it.
 */
package com.jalnelix.android.wdb.talk.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public class MediaPlayerHelper {

    /**
     * Current player, guarded by the helper's monitor; null when the last create failed.
     */
    MediaPlayer player;

    private static MediaPlayerHelper instance;

    public static final byte[] LOCK = new byte[0];

    private MediaPlayerHelper() {
    }

    /**
     * Double-checked lazy creation on LOCK.
     */
    public static MediaPlayerHelper getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new MediaPlayerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception or error is swallowed, so a failed play is silent.
     */
    public synchronized void playResource(final int resId, Context context) {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
            player = MediaPlayer.create(context, resId);
            if (player != null){
                final MediaPlayer current = player;
                // The task cannot run start until this method returns and releases the monitor;
                // comparing with current skips a player that a later call already released.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MediaPlayerHelper.this) {
                            if (player == current) {
                                current.start();
                            }
                        }
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    public synchronized void playUri(final Uri uri, Context context) {
        // Null arguments return without touching the current player.
        if (uri == null || context == null) return;
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
            player = MediaPlayer.create(context, uri);
            if (player != null) {
                final MediaPlayer current = player;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MediaPlayerHelper.this) {
                            if (player == current) {
                                current.start();
                            }
                        }
                    }
                });
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * One daemon thread runs start tasks in submission order and does not keep the process alive.
     */
    private static final ExecutorService executor = com.jalnelix.android.lib.instrument.thread.ShadowExecutors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread;
            thread = ShadowThread.newThread(r,"\u200bcom.jalnelix.android.wdb.talk.util.MediaUtil$1");
            thread.setName(ShadowThread.makeThreadName("talk-media","\u200bcom.jalnelix.android.wdb.talk.util.MediaUtil$1"));
            thread.setDaemon(true);
            return thread;
        }
    },"\u200bcom.jalnelix.android.wdb.talk.util.MediaUtil");
}
