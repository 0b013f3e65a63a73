// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect), a sign-in and share service not rebuilt here: the error type a share callback hears (the code names it d).
package com.tencent.tauth;

public class d extends UiError {
    public d(int errorCode, String errorMessage, String errorDetail) {
        super(errorCode, errorMessage, errorDetail);
    }
}
