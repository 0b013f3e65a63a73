// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect), a sign-in and share service not rebuilt here: hears how a QQ request ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}
