// Stand-in for Walle's (com.meituan.android.walle) channel reader, which no registry serves.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the channel packed into the installed APK's signing block (the pair with id 0x71777777,
 * a JSON object whose "channel" names the channel). Null when the APK has none or can't be read.
 */
public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    public static ChannelInfo getChannelInfo(Context context) {
        ApplicationInfo info = context == null ? null : context.getApplicationInfo();
        if (info == null || info.sourceDir == null || !new File(info.sourceDir).isFile()) {
            return null;
        }
        try {
            String json = readChannelBlock(new File(info.sourceDir));
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            Map<String, String> extra = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"channel".equals(key)) {
                    extra.put(key, object.optString(key));
                }
            }
            return new ChannelInfo(object.optString("channel", null), extra);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            if (length < EOCD_MIN_SIZE) {
                return null;
            }
            // The end of central directory record ends the file, followed by a comment of at most
            // 64 KiB.
            long eocd = -1;
            for (long pos = length - EOCD_MIN_SIZE; pos >= Math.max(0, length - EOCD_MIN_SIZE - 0xffff); pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            long centralDir = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
            if (centralDir < 24) {
                return null;
            }
            // The signing block ends right before the central directory: size (8), magic (16).
            ByteBuffer footer = read(file, centralDir - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))
                    || blockSize < 24 || blockSize > centralDir) {
                return null;
            }
            long blockStart = centralDir - blockSize - 8;
            ByteBuffer pairs = read(file, blockStart + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                if (pairLength < 4 || pairLength > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                int valueLength = (int) (pairLength - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pairs.position(pairs.position() + valueLength);
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
