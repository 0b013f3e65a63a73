/*
 * Loads binary data as ByteBuffers from three sources: bundled assets and file paths are
 * memory-mapped read-only, and raw resources are copied into a heap buffer. Each loader closes
 * what it opened in finally and returns null on failure rather than throwing. Two path helpers
 * return a path's parent directory, one of them giving an empty string when there is no parent.
 */
package melrelor.gfx;

import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import com.jalnelix.android.wdb.ar.util.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class BufferLoader {
    public static ByteBuffer mapAssetFile(String assetPath) {
        AssetFileDescriptor descriptor = null;
        FileInputStream stream = null;

        try {
            descriptor = AppContextHolder.getContext().getAssets().openFd(assetPath);
            stream = new FileInputStream(descriptor.getFileDescriptor());
            FileChannel channel = stream.getChannel();
            // The mapping covers only this asset's slice of the containing file, starting at its
            // offset. It stays valid after the descriptor and stream are closed in finally. openFd
            // throws for an asset stored compressed, which ends up as null here.
            return channel.map(FileChannel.MapMode.READ_ONLY, descriptor.getStartOffset(), descriptor.getDeclaredLength());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if(descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException closeError) {
                }
            }

            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                }
            }

        }
    }

    public static ByteBuffer mapFile(String path) {
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(path);
            // The mapped length is the stream's available() count at open time, mapped from offset
            // zero.
            return stream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, (long)stream.available());
        } catch (Exception e) {
            e.printStackTrace();
            // Any Exception, not only IOException, is printed and turned into null.
            return null;
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }
    }

    public static String getParentOrEmpty(String path) {
        String parent = getParent2(path);
        // File.getParent returns null for a bare name, so "a.png" yields "" while "/data/a.png"
        // yields "/data".
        return TextUtils.isEmpty(parent)?"":parent;
    }

    public static String getParent2(String path) {
        // Works on the path string alone; the file does not need to exist.
        return (new File(path)).getParent();
    }

    public static ByteBuffer readRawResource(int resId) {
        InputStream stream = null;
        ReadableByteChannel channel = null;

        try {
            stream = AppContextHolder.getContext().getResources().openRawResource(resId);
            // Capacity comes from available(), and a single channel read fills the buffer.
            ByteBuffer buffer = ByteBuffer.allocate(stream.available());
            channel = Channels.newChannel(stream);
            channel.read(buffer);
            // Rewind sets the position back to 0 so the caller reads from the first byte rather
            // than from the end of the data just read.
            buffer.rewind();
            return buffer;
        } catch (Throwable e) {
            // Any Throwable, including errors, maps to null.
            return null;
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                }
            }

            if(channel != null) {
                try {
                    channel.close();
                } catch (Throwable closeError) {
                }
            }

        }
    }
}
