package com.jalnelix.android.lib.media.base.flow;

import java.util.List;

/**
 * Receives what a capture step chose. The steps call it under several names; they all end in
 * onAssetsSelected and then onResult, so an implementation overrides the one it needs.
 */
public interface AssetSelectCallback<T> {

    default void onResult(List<T> assets) {
    }

    default void onResultUpdate(List<T> assets) {
    }

    default void onAssetsSelected(List<T> assets) {
        onResult(assets);
    }

    default void onSelected(List<T> assets) {
        onAssetsSelected(assets);
    }

    default void onPreviewSelected(List<T> assets) {
        onAssetsSelected(assets);
    }

    default void onSelectDone(List<T> assets) {
        onAssetsSelected(assets);
    }

    default void onOneFilmDone(List<T> assets) {
        onAssetsSelected(assets);
    }

    default void onCancel() {
    }

    /**
     * A tab's own page (a capture tab's web page) has ended without a choice.
     */
    default void onFinish() {
        onCancel();
    }

    default void onSelectCanceled() {
        onCancel();
    }

    default void onError(int code, String message) {
    }

    default void onFailure(int code, String message) {
        onError(code, message);
    }
}
