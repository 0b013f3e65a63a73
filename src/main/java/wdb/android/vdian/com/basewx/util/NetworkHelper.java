package wdb.android.vdian.com.basewx.util;

import com.jalnelix.login.WdLogin;

/**
 * Login state for Weex network calls that need it.
 */
public class NetworkHelper {
    public static boolean isLoggedIn() {
        return WdLogin.getInstance().isLogin();
    }
}
