package melrelor.download2;

import android.os.Build;
import android.os.Process;

/**
 * The ABI native libraries are loaded for in this process: the device's first 64-bit ABI in a
 * 64-bit process, else its first 32-bit ABI (for example "arm64-v8a" or "armeabi-v7a").
 */
public final class CpuAbi {
    private CpuAbi() {
    }

    public static String getAbi() {
        String[] abis = Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        if (abis != null && abis.length > 0) {
            return abis[0];
        }
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }
}
