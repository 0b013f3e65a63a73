/*
 * JS bridge plugin that closes the hosting activity when the page calls "popWebView". Whatever
 * arguments arrive, the handler only finishes the activity and sends nothing back.
 */
package framework.jsbridge;

import android.app.Activity;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebViewClosePlugin implements IPlugin {

    /**
     * Set at construction. A null activity turns every call into a no-op.
     */
    private Activity activity;

    public WebViewClosePlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("popWebView");
        return identifiers;
    }

    @Override
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

}
