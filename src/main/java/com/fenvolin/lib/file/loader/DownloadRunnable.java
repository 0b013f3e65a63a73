/*
 * Runs one download for a group of tasks that share a URL, or asks the manager to recheck the URL
 * when the group has no tasks. The stream is copied into a temp file that is published through
 * loadFound before copying starts, so readers can follow the download. The result is then saved to
 * the disk cache and reported through loadCompleted, and any exception ends in loadFailed.
 */
package com.fenvolin.lib.file.loader;

import com.fenvolin.lib.file.loader.cache.disk.DiskCache;
import com.fenvolin.lib.file.loader.download.FileDownloader;
import com.fenvolin.lib.file.loader.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DownloadRunnable implements Runnable {
	private LoadingTaskGroup mGroup;
	private FileDownloader mDownloader;
	private DiskCache mDiskCache;
	private LoadingManager mLoadingManager;
	
	public DownloadRunnable(LoadingTaskGroup group, FileDownloader downloader, DiskCache diskCache, LoadingManager manager) {
		mGroup = group;
		mDownloader = downloader;
		mDiskCache = diskCache;
		mLoadingManager = manager;
	}

	@Override
	public void run() {
		final String url = mGroup.getUrl();
		if (mGroup.hasTask()) {
			InputStream input = null;
			try {
				input = mDownloader.download(url);
				DefaultTempFile tempFile = DefaultTempFile.create(
						mDiskCache.getTempFile(url), input.available());
				TempLoadingFile pendingFile = new TempLoadingFile(url, tempFile);
				LoadingFile loadingFile = pendingFile;
				mLoadingManager.loadFound(pendingFile);
				OutputStream output = null;
				try {
					output = tempFile.getOutputStream();
					IoUtils.copyStream(input, output, mGroup);
				} catch (Exception e) {
					pendingFile.loadError(new IOException(e));
					// The pending file is failed first so its open readers stop with the error,
					// and then the exception reaches loadFailed below.
					throw e;
				} finally {
					if (output != null) IoUtils.closeSilently(output);
				}
				File saveFile;
				try {
					saveFile = mDiskCache.save(url, tempFile);
				} catch (IOException e) {
					// A failed cache save is not fatal. The temp file is then kept, and the
					// pending file is reported as the result.
					saveFile = null;
				}
				pendingFile.loadCompleted(saveFile);
				if (saveFile != null) {
					loadingFile = new LoadingFile(url, saveFile);
				}
				mLoadingManager.loadCompleted(loadingFile);
			} catch (Exception e) {
				mLoadingManager.loadFailed(
						new LoadingErrorReason(url, e));
			} finally {
				if (input != null) IoUtils.closeSilently(input);
			}
		} else {
			mLoadingManager.loadCheck(url);
		}
		
		mGroup = null;
		mDiskCache = null;
		mDownloader = null;
		mLoadingManager = null;
	}

}
