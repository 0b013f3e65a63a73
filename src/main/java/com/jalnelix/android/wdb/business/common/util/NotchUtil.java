/*
 * Detects whether the screen has a notch and reports its size, choosing a vendor-specific probe
 * from the Rom checks. checkIsNotch and getNotchSize test the Rom conditions in the same order,
 * and the first one that holds decides the branch, so both answers come from the same vendor path.
 * The probes use a hidden system class through reflection, a package feature flag, a system
 * property or a framework dimension resource. The reflective and feature probes catch every
 * Throwable and fall back to false or 0.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.lang.reflect.Method;

public class NotchUtil {
    public static final int VIVO_FILLET = 0x00000008;// 是否有圆角
    /**
     * Flag that isNotchAtVivo passes to isFeatureSupport to ask about the notch feature.
     */
    public static final int VIVO_NOTCH = 0x00000020;// 是否有刘海

    /**
     * 是否有刘海屏
     * @param pActivity 当前的context
     * @return 是否有刘海屏
     */
    public static boolean checkIsNotch(Activity pActivity) {
        // The checks are ordered, and a device that matches none of the four Rom tests is treated
        // as having no notch.
        if (Rom.isOppo()) {
            return isNotchAtOppo(pActivity);
        } else if (Rom.isVivo()) {
            return isNotchAtVivo(pActivity);
        } else if (Rom.isMiui()) {
            return isNotchAtMiui();
        } else if (Rom.isEmui()) {
            return isNotchAtHuawei(pActivity);
        }
        return false;
    }

    public static int getNotchSize(Activity pActivity) {
        // Does not consult checkIsNotch, so two branches return their fixed sizes even on a screen
        // without a notch; check for a notch first. Unmatched ROMs give 0.
        if (Rom.isOppo()) {
            return getNotchNotchSizeAtOppo();
        } else if (Rom.isVivo()) {
            return getNotchSizeAtVivo();
        } else if (Rom.isMiui()) {
            return getNotchSizeAtMiui(pActivity);
        } else if (Rom.isEmui()) {
            return getNotchSizeAtHuawei(pActivity);
        }
        return 0;
    }

    // =====华为=====
    public static boolean isNotchAtHuawei(Context pContext) {
        try {
            // Loads the vendor utility through the context's class loader; where it is absent,
            // loadClass throws and the method returns false.
            ClassLoader cl = pContext.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The static method ignores the Class object passed as receiver. A null result fails
            // when unboxed, is caught below and gives false.
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        // Reached after any caught failure, including Errors taken by the final Throwable clause.
        return false;
    }

    public static int getNotchSizeAtHuawei(Context pContext) {
        // Starts as two zeros, so a failed lookup returns 0 from index 1.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = pContext.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        // Only element 1 of the returned array is used as the notch size.
        return ret[1];
    }
    //==== VIVO =======

    public static boolean isNotchAtVivo(Context pContext) {
        try {
            ClassLoader cl = pContext.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // Calls the static isFeatureSupport(int) with VIVO_NOTCH; any failure falls through to
            // false.
            return (boolean) method.invoke(ftFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return false;
    }


    public static int getNotchSizeAtVivo() {
        // A fixed 32 dp converted to pixels with the app context, not read from the device.
        return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 32f);
    }

    public static int getNotchNotchSizeAtOppo() {
        // A fixed value, returned whatever the screen actually has.
        return 80;
    }

    //========== Oppo ===============
    public static boolean isNotchAtOppo(Context pContext) {
        try {
            // Having this system feature is taken as the notch flag; no size is queried here.
            return pContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return false;
    }


    // ====MIUI===========
    public static boolean isNotchAtMiui() {
        try {
            @SuppressLint("PrivateApi")
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            // An unset property returns the default 0, so only an explicit value of 1 counts as a
            // notch.
            int notch = (int) getInt.invoke(systemProperties, "ro.miui.notch", 0);
            return notch == 1;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static int getNotchSizeAtMiui(Activity pActivity) {
        // getIdentifier returns 0 when the framework has no such dimension, which leaves the
        // result at 0; otherwise the dimension is converted to whole pixels.
        int resourceId = pActivity.getResources().getIdentifier("notch_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = pActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
