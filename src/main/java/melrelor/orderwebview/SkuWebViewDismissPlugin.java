/*
 * Closes a SKU web view when the page calls "popWebView" in module "WDJSBridge", whatever
 * arguments it sends. handle() hides the view and removes it from its parent when that parent is a
 * ViewGroup. The callback is never answered.
 */
package melrelor.orderwebview;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.transaction.widget.SkuWebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SkuWebViewDismissPlugin implements IPlugin {
    private SkuWebView webView;
    public SkuWebViewDismissPlugin(SkuWebView webView) {
        this.webView = webView;
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

    @Override
    public List<String> identifiers() {
        List<String> strings = new ArrayList<>();
        strings.add("popWebView");
        return strings;
    }

    @Override
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        // The web view is used without a null check, so the constructor must receive a non-null
        // view.
        webView.setVisibility(View.GONE);
        if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }
}
