package melrelor.spine;

import androidx.annotation.Nullable;

import android.util.Log;

/**
 * 颜色 Hex 字符串解析工具类。
 *
 */
public class ColorHexUtils {

    private static final String TAG = "WDSpineView";

    public static String toHexString(int color) {
        return String.format("#%08X", color);
    }

    /**
     * 解析颜色 hex 字符串为 ARGB 颜色值。
     *
     * <p>支持以下格式：
     * <ul>
     *   <li>6位 hex：#RRGGBB（无透明度，alpha=0xFF）</li>
     *   <li>8位 hex：#AARRGGBB</li>
     * </ul>
     *
     * @param colorHex 颜色 hex 字符串（如 #FF5733 或 #AAFF5733）
     * @return ARGB 颜色值，如果为 null、空或解析失败返回 0
     */
    public static int parseColorHex(@Nullable String colorHex) {
        if (colorHex == null || colorHex.isEmpty()) {
            return 0;
        }

        try {
            String hex = colorHex;

            // 移除 # 前缀
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }

            // 处理不同长度的 hex 字符串
            if (hex.length() == 6) {
                // #RRGGBB -> #FFRRGGBB
                return (int) Long.parseLong("FF" + hex, 16);
            } else if (hex.length() == 8) {
                // #AARRGGBB
                return (int) Long.parseLong(hex, 16);
            } else {
                Log.w(TAG, "Invalid colorHex format: " + colorHex);
                return 0;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Failed to parse colorHex: " + colorHex, e);
            return 0;
        }
    }

}
