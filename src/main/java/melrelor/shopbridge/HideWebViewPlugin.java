/*
 * The bridge routes calls here by the identifiers and module it reads, and handle carries out the
 * hide on the view held since construction.
 */
package melrelor.shopbridge;

import com.jalnelix.android.wdb.shop.view.ShopWebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * JS bridge plugin answering the single call "hidden" in module "SybeZa" by hiding the
 * ShopWebView given at construction.
 */
public class HideWebViewPlugin implements IPlugin {

    private ShopWebView webView;

    public HideWebViewPlugin(ShopWebView webView) {
        this.webView = webView;
    }

    public List<String> identifiers() {
        List<String> starterList = new ArrayList<>();
        starterList.add("hidden");
        return starterList;
    }

    /**
     * The call name s and jsonObject are ignored. The callback gets onFail when no view was
     * supplied, and onSuccess with null once hide has run.
     */
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        if (webView == null) {
            iCallback.onFail("the WebView is null");
            return;
        }
        webView.hide();
        iCallback.onSuccess(null);
    }

    public String module() {
        return "SybeZa";
    }
}
