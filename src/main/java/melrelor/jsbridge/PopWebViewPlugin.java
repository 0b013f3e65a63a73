/*
 * Bridge plugin registered as "popWebView" in the "WDJSBridge" module. When called, it closes the
 * Activity given to its constructor.
 */
package melrelor.jsbridge;

import android.app.Activity;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PopWebViewPlugin implements IPlugin {

    private Activity activity;

    public PopWebViewPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public List<String> identifiers() {
        List<String> plugins = new ArrayList<String>();
        plugins.add("popWebView");
        return plugins;
    }

    @Override
    public void handle(String action, JSONObject param, ICallback callback) {
        // Any action closes the stored activity; a null activity makes the call a no-op, and the
        // callback is never answered.
        if (activity != null) {
            activity.finish();
        }

    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
