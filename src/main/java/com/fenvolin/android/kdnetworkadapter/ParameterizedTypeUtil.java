package com.fenvolin.android.kdnetworkadapter;

import com.qualator.framework.annotation.Export;

import java.lang.reflect.Type;

/**
 * The name callers use for {@link TypeUtils#getTypeArgument(Class, Class, int)}.
 */
@Export
public final class ParameterizedTypeUtil {

    private ParameterizedTypeUtil() {
    }

    public static Type getParameterizedType(Class<?> clazz, Class<?> genericSuper, int index) {
        return TypeUtils.getTypeArgument(clazz, genericSuper, index);
    }
}
