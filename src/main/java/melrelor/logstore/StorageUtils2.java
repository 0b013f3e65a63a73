/*
 * Static helpers for the log store: releasing a memory mapping, converting between big-endian byte
 * arrays and int or long values, and measuring free space on system and external storage.
 */
package melrelor.logstore;

import android.os.Environment;
import android.os.StatFs;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

public class StorageUtils2 {

    /**
     * 释放内存映射
     *
     * @param buffer 缓存存储器
     */
    public static void unmapBuffer(MappedByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        // Calls the internal static unmap through reflection. Where it is absent or refused, the
        // error is printed and the mapping stays until the buffer is garbage-collected; after a
        // successful unmap the buffer must not be touched.
        try {
            Method unmap = Class.forName("sun.nio.ch.FileChannelImpl")
                    .getDeclaredMethod("unmap", MappedByteBuffer.class);
            unmap.setAccessible(true);
            unmap.invoke(null, buffer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 4字节byte转换成int值
     *
     * @param bytes 待转换字节数组
     * @return int值
     */
    public static int bytesToInt(byte[] bytes){
        // Uses the first four bytes, most significant first. Masking with 0xFF stops sign
        // extension, so {0, 0, 0x0B, 0xB8} gives 3000.
        return (bytes[3] & 0xFF)
                | ((bytes[2] & 0xFF) << 8)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[0] & 0xFF) << 24);
    }

    /**
     * 字节数组按大端转换成long值
     *
     * @param bytes 待转换字节数组
     * @return long值
     */
    public static long bytesToLong(byte[] bytes){
        // Shifts in each byte in turn, so eight bytes give a big-endian long; with more than
        // eight, the earliest ones are shifted out.
        long v = 0;
        for (int i = 0; i < bytes.length; i++) {
            v <<= 8;
            v |= bytes[i] & 0xFF;
        }
        return v;
    }


    /**
     * 外部存储是否已挂载
     */
    private static boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外部存储可用剩余空间
     */
    public static long getExternalAvailableBytes() {
        if (isExternalMounted()) {
            try {
                File path = PrivacyProxyCall.Proxy.getExternalStorageDirectory(); // 取得sdcard文件路径
            // blockSize and availableBlocks are longs before the multiply, so the product does not
            // overflow int. Any error yields 0.
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
            }catch (Throwable t){
               return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 获取系统可用剩余空间
     *
     */
    public static long getSystemAvailableBytes() {
        // Measures the root directory's partition, and any error yields 0; MmapLogBuffer.open then
        // tries external storage.
        try {
            StatFs stat = new StatFs(Environment.getRootDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } catch (Throwable e) {
            return 0;
        }

    }

    public static byte[] intToBytes(int intValue) {
        byte[] b = new byte[4];
        // Inverse of bytesToInt: 3000 becomes {0, 0, 0x0B, 0xB8}, the same order ByteBuffer.putInt
        // uses by default.
        b[0] = (byte) (intValue >> 24 & 0xFF);
        b[1] = (byte) (intValue >> 16 & 0xFF);
        b[2] = (byte) (intValue >> 8 & 0xFF);
        b[3] = (byte) (intValue & 0xFF);
        return b;
    }
}
