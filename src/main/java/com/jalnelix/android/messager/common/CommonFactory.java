/*
 * The constructor is private, so instances come only from create, which returns a new one on each
 * call.
 */
package com.jalnelix.android.messager.common;

public class CommonFactory {

    private CommonFactory() {

    }

    public static CommonFactory create() {
        return new CommonFactory();
    }
}
