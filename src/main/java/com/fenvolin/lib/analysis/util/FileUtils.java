/*
 * Helpers for the app's private files directory, reached through AppContextHolder.appContext:
 * write a string to a named file or read one back. A second pair takes and releases an exclusive
 * non-blocking lock on a file. The write reports failure as false and the read as an empty string.
 * tryFileLock returns null when no lock is obtained, and freeFileLock deletes the lock file before
 * releasing the lock.
 */
package com.fenvolin.lib.analysis.util;

import com.fenvolin.lib.statistics.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

	public static boolean writeInPrivateSpace(String key, String value, int mode) {
		boolean result = false;
		OutputStream out = null;
		try {
			// mode goes to openFileOutput unchanged, e.g. Context.MODE_PRIVATE replaces the file
			// and MODE_APPEND adds to it. The writer uses the default charset.
			out = AppContextHolder.appContext.openFileOutput(key,mode);
			OutputStreamWriter writer = new OutputStreamWriter(out);
			writer.write(value);
			writer.close();
			out.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	public static String readFileData(String fileName){
		String res="";
		FileInputStream fin = null;
		try{
			fin = AppContextHolder.appContext.openFileInput(fileName);
			// Sizes the buffer from available() and fills it with one read call. A missing or
			// unreadable file yields "".
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
				}
			}
		}
		return res;
	}

    public static FileLock tryFileLock(File file) {
        FileLock fileLock = null;
        FileOutputStream fOutputStream = null;
        try {
            // Opening the stream creates or truncates the file. If another process holds the lock,
            // tryLock returns null, isValid then throws, and the catch leads to the stream being
            // closed and null returned.
            fOutputStream = new FileOutputStream(file);
            FileChannel fileChannel = fOutputStream.getChannel();
            fileLock = fileChannel.tryLock();
            if (fileLock.isValid()) {
                // On success the stream is left open, because the lock lives on its channel;
                // freeFileLock closes that channel.
                return fileLock;
            }
        }catch (Exception e) {

        }
        if (null != fOutputStream) {
            try {
                fOutputStream.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static void freeFileLock(FileLock fileLock, File lockFile) {
        // The lock file is deleted even when the lock is null or already invalid.
        if (null != lockFile)
            lockFile.delete();

        if (null == fileLock || !fileLock.isValid())
            return;

        try {
            fileLock.release();
            fileLock.channel().close();
        } catch (IOException e) {

        }
    }

}
