package com.jalnelix.android.lib.media.base.flow;

import java.util.List;

/**
 * The end of one flow step (edit, process): the assets it made, an error, or a cancel. The steps
 * also report under onResult, onComplete and onBack, which end in the same three.
 */
public interface FlowCallback<A> {

    void onSuccess(List<A> assets);

    void onError(int code, String message);

    void onCancel();

    default void onResult(List<A> assets) {
        onSuccess(assets);
    }

    default void onComplete(List<A> assets) {
        onSuccess(assets);
    }

    default void onBack() {
        onCancel();
    }
}
