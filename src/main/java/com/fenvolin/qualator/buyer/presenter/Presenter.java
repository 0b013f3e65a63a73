package com.fenvolin.qualator.buyer.presenter;

/**
 * A presenter that follows the life of the page or view it serves. The page forwards its lifecycle;
 * a presenter overrides the steps it needs.
 */
public interface Presenter {

    /** Sets the presenter up, once, right before onCreate. */
    default void init() {
    }

    default void onCreate() {
    }

    default void onViewCreated() {
    }

    default void onStart() {
    }

    default void onRestart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onSaveInstanceState() {
    }

    default void onRestoreInstanceState() {
    }

    default void onDestroy() {
    }

    default void onAttach() {
    }

    default void onDetach() {
    }

    default void onDetachedFromWindow() {
    }

    default void onWindowVisibilityChanged(int visibility) {
    }

    default void onStartTemporaryDetach() {
    }

    default void onFinishTemporaryDetach() {
    }
}
