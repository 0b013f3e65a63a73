package melrelor.util;

import android.content.Context;
import android.os.Handler;

import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;

/**
 * Small helpers of the buyer-tips cards: dp sizes, praise counts and the login check.
 */
public final class TipsUtil {
    private TipsUtil() {
    }

    public static String formatCount(long count) {
        return NumberFormatUtil.formatCount(count);
    }

    public static boolean checkLogin(Context context, Handler handler) {
        return LoginHelper.checkLogin(context, handler);
    }

    public static final class Dimens {
        private Dimens() {
        }

        public static int dp2px(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
