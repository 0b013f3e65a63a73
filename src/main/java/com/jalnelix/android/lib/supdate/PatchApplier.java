package com.jalnelix.android.lib.supdate;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.InflaterInputStream;

/**
 * Applies a binary patch to the installed apk. The patch has bsdiff's layout with deflate in
 * place of bzip2: the 8-byte magic "WDPATCH1", then the sizes of the compressed control and diff
 * blocks and of the new file (8 bytes each, big-endian), then the control, diff and extra blocks.
 * The control block holds triples (x, y, z): add x diff bytes to x old bytes, copy y extra bytes,
 * then move the old position by z.
 * Result: 1 success, 2 a patch that is not of this format or is corrupt, 3 a read or write error.
 */
class PatchApplier {
    static final int RESULT_OK = 1;
    static final int RESULT_BAD_PATCH = 2;
    static final int RESULT_IO_ERROR = 3;
    private static final byte[] MAGIC = "WDPATCH1".getBytes();
    private static final int HEADER = 32;

    static int apply(File oldFile, File newFile, File patchFile) {
        byte[] patch;
        byte[] old;
        try {
            patch = readAll(patchFile);
            old = readAll(oldFile);
        } catch (IOException e) {
            PatchFileUtils.logger.e("read patch input failed: " + e);
            return RESULT_IO_ERROR;
        }
        byte[] result;
        try {
            result = patch(old, patch);
        } catch (IOException | RuntimeException e) {
            PatchFileUtils.logger.e("bad patch: " + e);
            return RESULT_BAD_PATCH;
        }
        if (result == null) {
            return RESULT_BAD_PATCH;
        }
        try (OutputStream out = new FileOutputStream(newFile)) {
            out.write(result);
        } catch (IOException e) {
            PatchFileUtils.logger.e("write merged file failed: " + e);
            return RESULT_IO_ERROR;
        }
        return RESULT_OK;
    }

    static byte[] patch(byte[] old, byte[] patch) throws IOException {
        if (patch.length < HEADER) {
            return null;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (patch[i] != MAGIC[i]) {
                return null;
            }
        }
        long ctrlLen = readLong(patch, 8);
        long diffLen = readLong(patch, 16);
        long newSize = readLong(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                || HEADER + ctrlLen + diffLen > patch.length) {
            return null;
        }
        int ctrlStart = HEADER;
        int diffStart = (int) (ctrlStart + ctrlLen);
        int extraStart = (int) (diffStart + diffLen);
        DataInputStream ctrl = block(patch, ctrlStart, (int) ctrlLen);
        DataInputStream diff = block(patch, diffStart, (int) diffLen);
        DataInputStream extra = block(patch, extraStart, patch.length - extraStart);

        byte[] out = new byte[(int) newSize];
        int newPos = 0;
        int oldPos = 0;
        while (newPos < out.length) {
            long x = ctrl.readLong();
            long y = ctrl.readLong();
            long z = ctrl.readLong();
            if (x < 0 || y < 0 || newPos + x + y > out.length) {
                return null;
            }
            diff.readFully(out, newPos, (int) x);
            for (int i = 0; i < x; i++) {
                int o = oldPos + i;
                if (o >= 0 && o < old.length) {
                    out[newPos + i] += old[o];
                }
            }
            newPos += x;
            oldPos += x;
            extra.readFully(out, newPos, (int) y);
            newPos += y;
            oldPos += z;
        }
        return out;
    }

    private static DataInputStream block(byte[] data, int start, int length) {
        return new DataInputStream(new InflaterInputStream(new java.io.ByteArrayInputStream(data, start, length)));
    }

    private static long readLong(byte[] b, int offset) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (b[offset + i] & 0xff);
        }
        return v;
    }

    private static byte[] readAll(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            if (raf.length() > Integer.MAX_VALUE) {
                throw new IOException("file too large: " + file);
            }
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return data;
        }
    }
}
