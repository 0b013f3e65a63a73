package wdb.android.jalnelix.com.basewx.util;

import com.jalnelix.login.WdLogin;

/**
 * Login state for Weex calls that need it.
 */
public class LoginStateUtil {
    public static boolean isLogin() {
        return WdLogin.getInstance().isLogin();
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }
}
