package melrelor.util;

import android.content.Context;
import android.view.View;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.io.Serializable;

/**
 * Opens a user's page from the buyer-tips cards and asks for login before a user action.
 */
public final class UserNavigator {
    private static final String SOURCE_TYPE = "buyerTips";

    private UserNavigator() {
    }

    public static boolean openUserPage(Context context, String userId) {
        return WDBRoute.personalProfile(context, userId, SOURCE_TYPE);
    }

    public static boolean openUserHome(Context context, String userId) {
        return openUserPage(context, userId);
    }

    public static Context contextOf(View view) {
        return view.getContext();
    }

    /**
     * True when logged in; otherwise opens the login page with the request code and the params to
     * hand back after login, and returns false.
     */
    public static boolean checkLogin(Context context, int requestCode, Serializable params) {
        if (AuthorityManager.isLogin(context)) {
            return true;
        }
        LoginHelper.goLoginReceiver(context, params, requestCode);
        return false;
    }
}
