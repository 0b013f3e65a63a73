/*
 * Callback that receives one value of type T and returns nothing.
 */
package com.jalnelix.android.messager.core;

public interface Callback2<T> {
    void accept(T object);
}
