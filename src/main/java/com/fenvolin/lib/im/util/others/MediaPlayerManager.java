/*
 * Keeps one process-wide MediaPlayer that plays either a raw resource or a URI. Each play call
 * first stops and releases the previous player, then creates a new one under the instance lock.
 * Starting the new player is handed to a single daemon worker thread, which re-checks under the
 * same lock that its player is still the current one. Any throwable is swallowed, and the result
 * is simply no sound.
 */
package com.fenvolin.lib.im.util.others;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.fenvolin.lib.im.request.NetworkCallbackFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MediaPlayerManager {

	private static MediaPlayerManager instance;
	MediaPlayer player;

	private MediaPlayerManager() {
	}

	/**
	 * Creates the single instance on first use, checking again inside the LOCK block so that two
	 * racing callers build only one.
	 */
	public static MediaPlayerManager getInstance() {
		if(instance==null){
			synchronized (LOCK) {
				if(instance==null){
					instance = new MediaPlayerManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 播放资源文件下的音乐
	 * @param resId
	 * @param context
	 */
	public synchronized void playResource(int resId, Context context) {
		try {
			if (player != null) {
				player.stop();
				player.release();
			}
			// MediaPlayer.create returns null when the media cannot be prepared; player then stays
			// null and nothing is scheduled.
			player = MediaPlayer.create(context, resId);
			if (player != null) {
				final MediaPlayer current = player;
				executor.submit(new Runnable() {
					@Override
					public void run() {
						// Starts the instance created above on the "IM-media" thread, unless a later
						// call has already replaced it.
						synchronized (MediaPlayerManager.this) {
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

	public synchronized void playUri(Uri uri, Context context) {
		// Null arguments return before the current player is touched, so a sound already playing
		// keeps playing.
		if(uri==null || context==null){
			return;
		}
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
						synchronized (MediaPlayerManager.this) {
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

	private boolean isWithinLimit(String widthStr, String heightStr, int max) {
		try {
			Integer width = Integer.valueOf(widthStr);
			Integer height = Integer.valueOf(heightStr);
			return (width*height<=max);
		}
		catch(Exception e) {
			return false;
		}
	}
	
	private boolean isValidParams(String widthStr, String heightStr, String sizeStr) {
		try {
			Integer width = Integer.valueOf(widthStr);
			Integer height = Integer.valueOf(heightStr);
			Long size = Long.valueOf(sizeStr);
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * Zero-length array that this class uses only as the monitor for getInstance.
	 */
	public static final byte[] LOCK = new byte[0];

	private final static ExecutorService  executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread result = new Thread(runnable);
			result.setName("IM-media");
			result.setDaemon(true);
			return result;
		}
	});

	public void fetchString(String url, NetworkCallbackFactory.AbsRespStringCallback callback) {
	}
}
