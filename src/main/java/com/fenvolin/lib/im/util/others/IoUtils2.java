/*
 * Copies an input stream into an output stream through a fixed-size buffer. An optional listener
 * receives progress after each chunk and can stop the copy. Close failures are logged as warnings
 * rather than thrown.
 */
package com.fenvolin.lib.im.util.others;

import com.fenvolin.lib.im.util.ImLog;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils2 {
	/**
	 * Default buffer size
	 */
	public static final int BUFFER_SIZE = 32 * 1024; // 32 Kb

	private IoUtils2() {
	}

	public static boolean copy(InputStream is, OutputStream os) throws IOException {
		return copyWithProgressAndBufferSize(is, os, null, BUFFER_SIZE);
	}

	public static boolean copyWithProgress(InputStream is, OutputStream os, CopyProgressListener listener) throws IOException {
		return copyWithProgressAndBufferSize(is, os, listener, BUFFER_SIZE);
	}

	public static boolean copyWithProgressAndBufferSize(InputStream is, OutputStream os, CopyProgressListener listener, int bufferSize)
			throws IOException {		
		int current = 0;
		// available() only counts bytes that can be read without blocking, so total can be lower
		// than the bytes actually copied, and current may pass it.
		int total = is.available();

		byte[] bytes = new byte[bufferSize];
		int count;
		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			os.write(bytes, 0, count);
			current += count;
			// When the listener returns false, the copy ends at once with false, and the output is
			// not flushed.
			if (listener != null && !listener.onProgress(current, total)) {
				return false;
			}
		}
		os.flush();
		return true;
	}
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			ImLog.warn("has fail:"+e.getMessage());
		}
	}
	/**
	 * Listener and controller for copy process
	 */
	public static interface CopyProgressListener {
		/**
		 * @param current
		 *            已复制的字节数
		 * @param total
		 *            总字节数（取自 available()）
		 * @return <b>true</b> - if copying should be continued; <b>false</b> - if copying should be interrupted
		 */
		boolean onProgress(int current, int total);
	}
}
