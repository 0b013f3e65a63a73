package melrelor.web;

import com.jalnelix.android.wdb.goods.view.GoodsWebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge of the page shown in the goods page's overlay web view (the share-assist page): the page
 * closes the overlay with "closeWebView".
 */
public class WebViewJsPlugin extends AbsPlugin {

    private static final String CLOSE_WEB_VIEW = "closeWebView";

    private final GoodsWebView webView;

    public WebViewJsPlugin(GoodsWebView webView) {
        super(webView.getContext());
        this.webView = webView;
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add(CLOSE_WEB_VIEW);
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        if (CLOSE_WEB_VIEW.equals(identifier)) {
            webView.hide();
            if (callback != null) {
                callback.onSuccess(new JSONObject());
            }
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
