/*
 * Presents a download in progress as a loading file backed by its temp file, then switches to the
 * cache copy once loadCompleted receives one.
 */
package com.fenvolin.lib.file.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class TempLoadingFile extends LoadingFile {
	private DefaultTempFile tempFile;
	private File file;
	
	public TempLoadingFile(String url, DefaultTempFile temp) {
		super(url, null);
		tempFile = temp;
	}
	
	@Override
	public synchronized boolean hasFile() {
		return tempFile == null || tempFile.hasFile();
	}
	
	@Override
	public synchronized File getFile() {
		return tempFile != null ? tempFile.getFile() : file;
	}
	
	@Override
	public synchronized InputStream open() throws IOException {
		if (file != null) {
			return new FileInputStream(file);
		} else {
			return tempFile.open();
		}
	}

	public synchronized void loadCompleted(File file) {
		// A null file means the cache save failed. The temp file is then kept rather than deleted,
		// and it stays the only source of the content.
		tempFile.setDownloadCompleted(file != null);
		if (file != null) {
			this.file = file;
			tempFile = null;
		}
	}
	
	public synchronized void loadError(IOException error) {
		tempFile.setDownloadCompleted(error);
	}
}
