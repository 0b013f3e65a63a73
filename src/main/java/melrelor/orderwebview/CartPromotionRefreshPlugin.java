/*
 * Handles any call the bridge routes here under module "cart". It posts a "refreshCartPromotion"
 * event and then takes the SKU web view it was built with off the screen. The view is hidden and
 * detached from its parent, so the page that made the call disappears once the cart has been told
 * to refresh.
 */
package melrelor.orderwebview;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.transaction.widget.SkuWebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CartPromotionRefreshPlugin implements IPlugin {

    private SkuWebView webView;

    public CartPromotionRefreshPlugin(SkuWebView webView) {
        this.webView = webView;
    }

    @Override
    public String module() {
        return "cart";
    }

    @Override
    public List<String> identifiers() {
        List<String> strings = new ArrayList<>();
        strings.add("refreshCartPromotion");
        return strings;
    }

    @Override
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        // The event is posted even when no web view was given. The identifier and the arguments
        // are not checked.
        WDMessager.getInstance().post("refreshCartPromotion");
        if (null != webView) {
            webView.setVisibility(View.GONE);
            // Hiding the view still leaves it in the hierarchy, so it is also removed from a
            // ViewGroup parent. The instanceof test also rules out a null parent.
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        }
    }
}
