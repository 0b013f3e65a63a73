/*
 * Answers "popWebView" in module "WDJSBridge" by finishing the Activity that hosts the invoice web
 * view. It reports failure when no web view was given. Otherwise it reports success whether or not
 * anything was finished.
 */
package melrelor.orderwebview;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.transaction.widget.InvoiceWebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InvoiceWebViewClosePlugin implements IPlugin {

    private InvoiceWebView invoiceWebView;

    public InvoiceWebViewClosePlugin(InvoiceWebView invoiceWebView) {
        this.invoiceWebView = invoiceWebView;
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
    public void handle(String handle, JSONObject jsonObject, ICallback iCallback) {
        if (null == invoiceWebView) {
            iCallback.onFail("the WebView is null");
            return;
        }
        Context mContext = invoiceWebView.getContext();
        // A context that is not itself an Activity is left alone, and the call still succeeds.
        if (null != mContext && mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
        iCallback.onSuccess(null);
    }
}
