/*
 * Notifies when selection starts, when an item is selected or deselected, and progress as total
 * and position.
 */
package com.jalnelix.android.lib.media.choose;

/**
 * 通用的 选择 的回调
 */
public interface ChooseListener<T> {

    void onStart();

    void onSelected(T item);

    void onDeselected(T item);

    void onProgress(int total, int position);
}
