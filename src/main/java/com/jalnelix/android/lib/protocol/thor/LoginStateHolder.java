package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.Login;

/**
 * Whether the user is signed in, as the app's login service says.
 */
final class LoginStateHolder {
    private static final LoginStateHolder INSTANCE = new LoginStateHolder();

    private LoginStateHolder() {
    }

    static LoginStateHolder getInstance() {
        return INSTANCE;
    }

    boolean isLoggedIn(Context context) {
        Login login = ThorManager.getInstance().getAdapteeManager().getLogin();
        return login != null && context != null && login.isLogin(context);
    }
}
