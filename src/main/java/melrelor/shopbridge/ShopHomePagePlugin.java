/*
 * Maps four JS bridge calls from the shop home page onto native actions. Two are broadcast as
 * WDMessager events, and two act on the hosting WeexShopDetailActivity only when the stored
 * context is one. No branch answers through iCallback, and any other name does nothing.
 */
package melrelor.shopbridge;

import android.content.Context;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopHomePagePlugin implements IPlugin {

    private Context context;

    public ShopHomePagePlugin(Context context) {
        this.context = context;
    }

    public List<String> identifiers() {
        List<String> ids = new ArrayList<>();
        ids.add("hiddenLoading");
        ids.add("interceptNativeScroll");
        ids.add("shopFavoriteInfo");
        ids.add("changePageTab");
        return ids;
    }

    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {

        if (s.equals("hiddenLoading")) {
            WDMessager.getInstance().post("dismiss_homepage_loading");
        }

        else if (s.equals("interceptNativeScroll")) {
            // optBoolean yields false when the key is missing, so an absent flag is posted as
            // false.
            WDMessager.getInstance().post("intercept_native_scroll", jsonObject.optBoolean("isInterceptNativeScroll"));
        }

        else if (s.equals("shopFavoriteInfo")) {
            // Any other context type skips this call silently, and instanceof is already false for
            // null.
            if (context != null && context instanceof WeexShopDetailActivity) {
                ((WeexShopDetailActivity) context).setShopFavoriteInfo(true);
            }
        }

        else if (s.equals("changePageTab")) {
            if (context != null && context instanceof WeexShopDetailActivity) {
                try {
                    // getInt throws when pageTabPosition is missing or not numeric. The catch only
                    // prints the trace, so the current tab stays as it was.
                    int pageTabPosition = jsonObject.getInt("pageTabPosition");
                    ((WeexShopDetailActivity) context).setCurrentFragmentPage(pageTabPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public String module() {
        return "WDShopHomePage";
    }
}
