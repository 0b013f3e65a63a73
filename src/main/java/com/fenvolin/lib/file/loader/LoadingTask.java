/*
 * Tracks one caller's request for a URL and delivers its callbacks, with canceled, completed and
 * failed as end states. Each perform method is synchronized and does nothing once a conflicting
 * end state is reached. The final callback clears the listeners so none of them fires twice.
 */
package com.fenvolin.lib.file.loader;

class LoadingTask implements LoadingFuture {
	private String url;
	private LoadingListener listener;
	private OnLoadingFoundListener onLoadingFoundListener;
	private LoadingProgressListener progressListener;
	LoadingManager loadingManager;
	boolean canceled = false;
	private boolean completed = false;
	private boolean failed = false;
	
	public LoadingTask(
			String url, LoadingListener listener, 
			OnLoadingFoundListener onLoadingFoundListener, 
			LoadingProgressListener progressListener) {
		this.url = url;
		this.listener = listener;
		this.onLoadingFoundListener = onLoadingFoundListener;
		this.progressListener = progressListener;
	}

	public String getUrl() {
		return url;
	}
	
	public synchronized LoadingProgressListener getProgressListener() {
		return progressListener;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	/**
	 * When a manager holds the task, the listener is kept so that performLoadingCanceled can still
	 * report the cancel. Otherwise the listener is dropped and no callback is made.
	 */
	@Override
	public synchronized void cancel() {
		if (canceled || completed || failed) return;
		onLoadingFoundListener = null;
		progressListener = null;
		canceled = true;
		if (loadingManager != null) {
			loadingManager.cancelTask(this);
		} else {
			listener = null;
		}
	}
	
	synchronized void performLoadingStart() {
		if (canceled || completed || failed) return;
		if (listener != null) {
			listener.onLoadingStarted(url);
		}
	}
	
	synchronized void performLoadingCanceled() {
		// This does not check canceled, because it must still fire after cancel has set that flag.
		// Only completed or failed suppress the callback.
		if (completed || failed) return;
		if (listener != null) {
			listener.onLoadingCanceled(url);
			listener = null;
		}
		
		loadingManager = null;
	}
	
	synchronized void performLoadingFound(LoadingFile file) {
		if (canceled || completed || failed) return;
		if (onLoadingFoundListener != null) {
			onLoadingFoundListener.onLoadingFound(url, file);
		}
	}
	
	synchronized void performCompleted(LoadingFile file) {
		// A repeated completion is harmless, because the first one cleared the listener.
		if (canceled || failed) return;
		completed = true;
		if (listener != null) {
			listener.onLoadingCompleted(url, file);
			listener = null;
		}
		onLoadingFoundListener = null;
		progressListener = null;
	}
	
	synchronized void performFailed(LoadingErrorReason reason) {
		if (canceled || completed) return;
		failed = true;
		if (listener != null) {
			listener.onLoadingFailed(url, reason);
			listener = null;
		}
		onLoadingFoundListener = null;
		progressListener = null;
	}
}
