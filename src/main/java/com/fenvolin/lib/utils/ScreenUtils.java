package com.fenvolin.lib.utils;

import android.content.Context;

/**
 * 常用屏幕/尺寸/像素 等工具类
 */
public class ScreenUtils {

    private ScreenUtils() {
        throw new AssertionError();
    }

    /**
     * dp转为px
     * @param context
     * @param dpValue
     * @return 返回值<0表明发生错误
     */
    public static float dpToPx(Context context, float dpValue) {
        // -1 signals a null context, so callers should check for a negative result before using
        // it.
        if (context == null) {
            return -1;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // e.g. 10 dp at density 2.75 gives 27.5 px.
        return (dpValue * scale);
    }
    
    /**
     * px转为dp
     * @param context
     * @param pxValue
     * @return 返回值<0表明发生错误
     */
    public static float pxToDp(Context context, float pxValue) {
        if (context == null) {
            return -1;
        }
        return (pxValue / context.getResources().getDisplayMetrics().density);
    }

    /**
     * dp转为px，四舍五入
     * @param context
     * @param dpValue
     * @return 返回值<0表明发生错误
     */
    public static float dpToPxInt(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to nearest, e.g. 27.5 becomes 28. A null context
        // gives (int)(-0.5) = 0, not -1.
        return (int) (dpToPx(context, dpValue) + 0.5f);
    }

    /**
     * px转为dp，四舍五入
     * @param context
     * @param pxValue
     * @return 返回值<0表明发生错误
     */
    public static float pxToDpCeilInt(Context context, float pxValue) {
        // Rounds to nearest despite the name, e.g. 3.4 dp becomes 3.
        return (int) (pxToDp(context, pxValue) + 0.5f);
    }
}
