/*
 * Holds one static, mutable boolean flag, false until some caller sets it.
 */
package com.facebook.common.util;

public class EditModeUtil {
    public static boolean isInEditMode = false;
}
