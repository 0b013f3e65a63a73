/*
 * Holds the bytes of one download while they are still arriving, so that one writer and any number
 * of readers can share them and the result can be saved once. Bytes go in through getOutputStream,
 * either to the temp file or, if that cannot be opened, to an in-memory buffer. Readers from open
 * report "no data yet" until the download is marked complete. A reference count tracks the output
 * stream, the pending save and each open reader, and the backing file is removed only after
 * setDownloadCompleted allows it and the count reaches zero.
 */
package com.fenvolin.lib.file.loader;

import com.fenvolin.lib.file.loader.util.ByteArrayStream;
import com.fenvolin.lib.file.loader.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DefaultTempFile implements TempFile {
	private File mTempFile;
	private ByteArrayStream mMemoryFile;
	private OutputStream mOutputStream;
	private volatile IOException mDownloadError;
	/**
	 * The size the downloader reported at creation. Readers use it to tell an unwritten tail from
	 * the real end, and available() returns it unchanged.
	 */
	private int mFileSize;
	private int mRefCount = 0;
	private boolean mSaved = false;
	private boolean mDeleted = false;
	private boolean mShouldDelete = false;
	private volatile boolean mDownloadCompleted = false;
	private volatile boolean mDownloadFailed = false;
	
	private DefaultTempFile(File file, int fileSize) {
		mTempFile = file;
		mFileSize = fileSize;
		// With the addRef below, the count starts at 2: one reference is given back when the
		// output stream is closed, and one by a successful save.
		mRefCount = 1;
		OutputStream output;
		try {
			output = new FileOutputStream(mTempFile);
		} catch (IOException e) {
			// fall back to an in-memory buffer when the temp file cannot be written
			output = mMemoryFile = new ByteArrayStream(fileSize);
		}
		mOutputStream = new OutputStreamWrapper(output);
		addRef();
	}
	
	public static DefaultTempFile create(File file, int fileSize) {
		return new DefaultTempFile(file, fileSize);
	}
	
	public File getFile() {
		return mTempFile;
	}
	
	public boolean hasFile() {
		return mMemoryFile == null;
	}
	
	private synchronized void addRef() {
		mRefCount++;
	}
	
	private synchronized void removeRef() {
		mRefCount--;
		checkToDelete();
	}
	
	/**
	 * Stores the content only once. mSaved is set even when the copy or rename throws, so any
	 * second call fails with "has saved".
	 */
	@Override
	public synchronized void save(File save) throws IOException {
		if (mSaved) {
			throw new IOException("has saved");
		}
		try {
			if (mMemoryFile != null) {
				FileOutputStream output = new FileOutputStream(save);
				try {
					IoUtils.copyStream(mMemoryFile.openInputStream(), output, null);
				} finally {
					IoUtils.closeSilently(output);
				}
			} else {
				// A count above one means the output or some reader still uses the temp file, so
				// it is copied through open, and the closed input returns that extra reference.
				// Only the last holder may move the file away with a rename.
				if (mRefCount > 1) {
					FileOutputStream output = null;
					InputStream input = null;
					try {
						output = new FileOutputStream(save);
						input = open();
						IoUtils.copyStream(input, output, null);
					} finally {
						if (output != null) IoUtils.closeSilently(output);
						if (input != null) IoUtils.closeSilently(input);
					}
				} else {
					if (!mTempFile.renameTo(save)) throw new IOException("rename failed");
				}
			}
			removeRef();
		} finally {
			mSaved = true;
		}
	}

	@Override
	public synchronized void save(OutputStream save) throws IOException {
		if (mSaved) {
			throw new IOException("has saved");
		}
		try {
			if (mMemoryFile != null) {
				IoUtils.copyStream(mMemoryFile.openInputStream(), save, null);
			} else {
				InputStream input = open();
				try {
					IoUtils.copyStream(input, save, null);
				} finally {
					IoUtils.closeSilently(input);
				}
			}
			removeRef();
		} finally {
			mSaved = true;
		}
	}

	@Override
	public synchronized InputStream open() throws IOException {
		if (mDeleted) throw new IOException("deleted");
		InputStream created;
		if (mMemoryFile != null) {
			created = mMemoryFile.openInputStream();
		} else {
			created = new FileInputStream(mTempFile);
		}
		// Each reader holds a reference until its wrapper is closed, which keeps the file alive
		// after the download completes.
		addRef();
		return new InputStreamWrapper(created);
	}
	
	public OutputStream getOutputStream() {
		return mOutputStream;
	}
	
	private synchronized void checkToDelete() {
		// Deletion needs both permission from setDownloadCompleted and zero references, and it
		// happens at most once. An in-memory buffer is only flagged.
		if (mDeleted || !mShouldDelete) return;
		if (mRefCount == 0) {
			if (mMemoryFile == null) {
				try {
					mTempFile.delete();
				} catch (Exception e) {}
			}
			mDeleted = true;
		}
	}
	
	public synchronized void setDownloadCompleted(boolean shouldDelete) {
		if (mDownloadCompleted) {
			return;
		}
		
		mDownloadCompleted = true;
		mShouldDelete = shouldDelete;
		// Passing false leaves the temp file in place for good, because a later completion call is
		// ignored and nothing else sets mShouldDelete.
		if (shouldDelete) {
			checkToDelete();
		}
	}
	
	public synchronized void setDownloadCompleted(IOException error) {
		if (mDownloadCompleted) {
			return;
		}
		
		mDownloadCompleted = true;
		mDownloadFailed = true;
		mDownloadError = error;
		mShouldDelete = true;
		checkToDelete();
	}
	
	private class InputStreamWrapper extends InputStream {
		private InputStream input;
		private boolean closed = false;
		private long positon;
		
		public InputStreamWrapper(InputStream input) {
			this.input = input;
		}
		
		@Override
		public int read() throws IOException {
			throw new IOException("not support");
		}
		
		@Override
		public int read(byte[] buffer) throws IOException {
			if (mDownloadCompleted && mDownloadFailed) {
				throw new IOException(mDownloadError);
			}
			// The flag is read before the read. If it was already true, every byte had been
			// written, so -1 is the real end. Reading the flag afterwards could turn a -1 seen
			// just before the last write into a false end.
			boolean completed = mDownloadCompleted;
			int read = input.read(buffer);
			// while the download is still running, report "no data yet" instead of end of stream
			if (!completed && read == -1 && positon < mFileSize) {
				// For example, with mFileSize 100 and 40 bytes read so far, a -1 becomes 0 and the
				// caller tries again. With a size of 0 the -1 passes through.
				read = 0;
			}
			positon += read;
			return read;
		}
		
		@Override
		public int read(byte[] buffer, int offset, int lenth) throws IOException {
			if (mDownloadCompleted && mDownloadFailed) {
				throw new IOException(mDownloadError);
			}
			boolean completed = mDownloadCompleted;
			int read = input.read(buffer, offset, lenth);
			if (!completed && read == -1 && positon < mFileSize) {
				read = 0;
			}
			positon += read;
			return read;
		}
		
		@Override
		public synchronized void reset() throws IOException {
			input.reset();
			positon = 0;
		}
		
		@Override
		public synchronized long skip(long byteCount) throws IOException {
			long skip = input.skip(byteCount);
			positon += skip;
			return skip;
		}

		@Override
		public int available() throws IOException {
			return mFileSize;
		}

		@Override
		public void close() throws IOException {
			if (!closed) {
				closed = true;
				input.close();
				// Gives back the reference taken in open. The closed flag stops it from being
				// given back twice.
				removeRef();
			}
		}

		@Override
		public synchronized void mark(int readlimit) {
			input.mark(readlimit);
		}
		
		@Override
		public boolean markSupported() {
			return input.markSupported();
		}
	}
	private class OutputStreamWrapper extends OutputStream {
		private OutputStream output;
		private boolean closed = false;
		
		public OutputStreamWrapper(OutputStream output) {
			this.output = output;
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			output.write(oneByte);
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			output.write(buffer);
		}
		
		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			output.write(buffer, offset, count);
		}
		
		@Override
		public void flush() throws IOException {
			output.flush();
		}
		
		@Override
		public synchronized void close() throws IOException {
			if (!closed) {
				closed = true;
				output.close();
				removeRef();
			}
		}
	}
}
