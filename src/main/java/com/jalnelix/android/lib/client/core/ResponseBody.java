/*
 * Abstract HTTP response body that hands out its content as a stream, bytes, a buffer, a string or
 * a file, with an optional progress listener. StreamResponseBody is the concrete form here, built
 * by create from a declared length and an InputStream. bytes, byteBuffer, string and toFile each
 * drain the source through a channel that is closed afterwards. After a complete read,
 * contentLength reports the measured size instead of the declared one.
 */
package com.jalnelix.android.lib.client.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Objects;

/**http响应基类
 * <br/>通过实现该类来实现响应响应内容的输入内容转换及展示
 */
abstract public class ResponseBody implements Closeable {
    protected melrelor.progress.ProgressListener mProgressListener;
    /**
     * Returns this for chaining. Set the listener before reading, since inputStream wraps the
     * source only when a listener is present at that moment.
     */
    public ResponseBody withProgress(melrelor.progress.ProgressListener listener) {
        this.mProgressListener = listener;
        return this;
    }

    /**
     * 获取内容字节长度
     */
    abstract public long contentLength();

    /**
     * 获取响应体输入流
     */
    abstract public InputStream inputStream();

    /**
     * 获取响应内容字节数组，注意：请避免重复调用了两次该方法
     */
    abstract public byte[] bytes() throws IOException;

    /**
     * 获取字节缓存，注意：请避免重复调用了两次该方法
     */
    abstract public ByteBuffer byteBuffer() throws IOException;
    /**
     * 获取字符串形式的内容，注意：请避免重复调用了两次该方法。这里讲字节转为字符串时，使用的是默认的字符集
     */
    abstract public String string() throws IOException;

    /**将内容转存到文件中，注意：请避免重复调用了两次该方法
     * @param toFile 目标文件
     * @return 若输入文件路径非法（空，路径非法），则返回false
     */
    abstract public boolean toFile(File toFile) throws IOException;

    /**
     * contentLength may be -1 or another non-positive value when the length is unknown. The length
     * checks in bytes and toFile apply only when it is above 0.
     */
    public static ResponseBody create(final long contentLength, final InputStream inputStream) {
        Objects.requireNonNull(inputStream, "content == null");
        return new StreamResponseBody(contentLength, inputStream);
    }

    public static class StreamResponseBody extends ResponseBody {
        /**
         * Stays -1 until bytes or toFile completes, then holds the number of bytes actually read,
         * which contentLength prefers over the declared value.
         */
        long measuredLength = -1;
        final long contentLength;
        final InputStream source;

        public StreamResponseBody(long contentLength, InputStream source) {
            this.contentLength = contentLength;
            this.source = source;
        }

        @Override
        public long contentLength() {
            return measuredLength != -1 ? measuredLength: contentLength;
        }

        @Override
        public InputStream inputStream() {
            InputStream resultStream = null;
            if (mProgressListener != null) {
                // Each call makes a new progress wrapper over the same source, with the declared
                // length as the total.
                resultStream = new melrelor.progress.ProgressInputStream(source, mProgressListener, contentLength);
            }
            return resultStream != null? resultStream: source;
        }

        @Override
        public ByteBuffer byteBuffer() throws IOException {
            // Wraps the array without copying, so the buffer holds the same bytes that bytes()
            // returned.
            return ByteBuffer.wrap(bytes());
        }

        @Override
        public byte[] bytes() throws IOException {
            byte[] result = null;
            ReadableByteChannel inChannel = null;
            WritableByteChannel outChannel = null;
            try {
                // Closing inChannel in the finally block also closes the stream returned by
                // inputStream(), so the source is spent after this call.
                inChannel = Channels.newChannel(inputStream());
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                outChannel = Channels.newChannel(outputStream);
                ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
                while (inChannel.read(byteBuffer) != -1) {
                    byteBuffer.flip();
                    outChannel.write(byteBuffer);
                    byteBuffer.clear();
                }

                outputStream.flush();
                result = outputStream.toByteArray();
                // Declaring 100 and reading 80 throws, while reading 100 passes. Reading 0 also
                // passes, because an empty result skips the check. A declared 0 or -1 is never
                // checked.
                if (contentLength > 0 && contentLength != result.length
                        && result.length != 0) {
                    throw new IOException("convert to bytes fail, because size is not equal");
                }
                measuredLength = result.length;
            }finally {
                if(outChannel != null) {
                    try {
                        outChannel.close();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(inChannel != null) {
                    try {
                        inChannel.close();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        public String string() throws IOException {
            byte[] bytes = bytes();
            return bytes == null? null: new String(bytes);
        }

        @Override
        public boolean toFile(File toFile) throws IOException {
            FileLock lock = null;
            ReadableByteChannel inChannel = null;
            FileChannel outChannel = null;
            FileOutputStream lockOut = null;
            try {
                // A null target is not an error: the source is closed and false is returned.
                if(toFile == null) {
                    try {
                        close();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                File parent = toFile.getParentFile();
                if(parent != null && !parent.exists()) {
                    boolean result = parent.mkdirs();
                    // 创建失败或目录仍不存在时再尝试一次
                    if(!result || !parent.exists()) {
                        result = parent.mkdirs();
                    }

                    // Only the result of the last mkdirs is checked. On failure the source is
                    // closed and false is returned instead of an exception.
                    if(!result) {
                        try {
                            close();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }

                // 获取目标文件对应的 .lock 文件锁
                lockOut = new FileOutputStream(new File(toFile.getParentFile(), toFile.getName() + ".lock"));
                // The lock is taken on a sibling file "<name>.lock", not on the target itself.
                // OverlappingFileLockException means this process already holds that lock, for
                // example another thread writing the same target; a null lock means another process
                // holds it. The source is then closed and an IOException is thrown.
                FileChannel channel = lockOut.getChannel();
                try {
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException e) {
                    lock = null;
                }
                // On lock failure the source is closed before throwing, so the response is not
                // left open.
                if(lock == null) {
                    try {
                        close();
                    }catch (Exception closeExc) {
                    }
                    throw new IOException("当前文件被上锁，无法获取文件锁(ResponseBody)");
                }

                // Any existing target is deleted and then recreated empty, each step retried once.
                if(toFile.exists()) {
                    boolean result = toFile.delete();
                    if(!result) {
                        toFile.delete();
                    }
                }

                if(!toFile.exists()) {
                    boolean result = toFile.createNewFile();
                    if(!result) {
                        toFile.createNewFile();
                    }
                }

                outChannel = new FileOutputStream(toFile).getChannel();
                inChannel = Channels.newChannel(inputStream());
                ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 4);
                long downloadBytes = 0;
                // downloadBytes counts what the file channel accepted, which is the number the
                // length check below compares with the declared size.
                while(inChannel.read(byteBuffer) != -1) {
                    byteBuffer.flip();
                    int wroteBytes  = outChannel.write(byteBuffer);
                    downloadBytes += wroteBytes;
                    byteBuffer.clear();
                }

                //FileChannel的force方法将变更内容写入到磁盘上
                outChannel.force(false);
                if(!outChannel.isOpen()) {
                    throw new IOException("download fail, because channel is closed");
                }

                if(!toFile.exists()) {
                    throw new IOException("目标文件不存在，文件下载失败(ResponseBody)");
                }

                // A length mismatch throws but leaves the partial file on disk. For example,
                // declaring 1,000 and writing 900 fails with the file still holding 900 bytes.
                if(contentLength > 0 && contentLength != downloadBytes) {
                    throw new IOException("目标文件存在，但文件长度校验失败(ResponseBody)");
                }

                // With an unknown length, the listener gets one final report whose current and
                // total both equal the bytes written, with progress 1.0.
                if(contentLength == -1 && mProgressListener != null) {
                    mProgressListener.onProgressChanged(downloadBytes, downloadBytes, 1.f);
                }

                // Recorded only on success, so contentLength keeps the declared value after any
                // failure above.
                measuredLength = downloadBytes;
                return true;
            }finally {
                //依次关闭输出通道、输入通道、文件锁和锁文件流
                if(outChannel != null) {
                    // Each close is guarded on its own, so one failure cannot skip the rest. The
                    // lock is released before the stream that owns its channel is closed.
                    try {
                        outChannel.close();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(inChannel != null) {
                    try {
                        inChannel.close();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(lock != null) {
                    try {
                        lock.release();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(lockOut != null) {
                    try {
                        lockOut.close();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void close() throws IOException {
            // Closes only the original source, not any progress wrapper handed out by inputStream.
            if(source != null) {
                source.close();
            }
        }
    }

}
