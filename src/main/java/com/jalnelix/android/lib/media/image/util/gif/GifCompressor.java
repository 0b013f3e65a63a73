package com.jalnelix.android.lib.media.image.util.gif;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Shrinks a GIF that is over MAX_SIZE by keeping every n-th frame, n the size over MAX_SIZE
 * rounded up; a kept frame shows for the delays of the frames it stands for, so the playing time
 * stays. Frames are copied without re-encoding.
 */
public class GifCompressor {
    /** The size up to which a GIF is shown as it is, 6 MiB. */
    public static final long MAX_SIZE = 6 * 1024 * 1024;

    private final String srcPath;
    private final String dstPath;
    private int frameCount;
    private int originFrameCount;
    private long originFileSize;
    private long fileSize;

    public GifCompressor(String srcPath, String dstPath) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    /** Writes the result to the destination path; false when the source is no readable GIF. */
    public boolean compress() {
        try {
            byte[] data = Files.readAllBytes(new File(srcPath).toPath());
            originFileSize = data.length;
            GifDecoder decoder = new GifDecoder();
            decoder.read(data);
            GifDecoder.Header header = decoder.getHeader();
            originFrameCount = header.getFrameCount();
            if (originFrameCount == 0) {
                return false;
            }
            int step = (int) Math.max(1, (data.length + MAX_SIZE - 1) / MAX_SIZE);
            File dst = new File(dstPath);
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            frameCount = 0;
            long written = 0;
            try (OutputStream out = new FileOutputStream(dst)) {
                out.write(data, 0, header.headEnd);
                written += header.headEnd;
                for (int i = 0; i < originFrameCount; i += step) {
                    GifDecoder.Frame frame = header.frames.get(i);
                    byte[] part = new byte[frame.end - frame.start];
                    System.arraycopy(data, frame.start, part, 0, part.length);
                    if (frame.gcePos >= 0) {
                        int delay = 0;
                        for (int j = i; j < Math.min(i + step, originFrameCount); j++) {
                            delay += header.frames.get(j).getDelay(data);
                        }
                        delay = Math.min(delay, 0xFFFF);
                        part[frame.gcePos - frame.start + 4] = (byte) (delay & 0xFF);
                        part[frame.gcePos - frame.start + 5] = (byte) (delay >> 8);
                    }
                    out.write(part);
                    written += part.length;
                    frameCount++;
                }
                out.write(0x3B);
                written++;
            }
            fileSize = written;
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getOriginFrameCount() {
        return originFrameCount;
    }

    public long getOriginFileSize() {
        return originFileSize;
    }

    public long getFileSize() {
        return fileSize;
    }
}
