/*
 * Bridge plugin that answers the "ACLogoutService" identifier in the "service" module and hands
 * logout requests to the page event callback from ACConfig. It passes the request parameters
 * through ACLogger.convertParams, and the JS callback argument is not used.
 */
package melrelor.jsbridge;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.utils.ACLogger;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ACLogoutServicePlugin implements IPlugin {

    @Override
    public List<String> identifiers() {
        List<String> plugins = new ArrayList<String>();
        plugins.add("ACLogoutService");
        return plugins;

    }

    @Override
    public void handle(String action, JSONObject param, ICallback callback) {
        // Only the exact "ACLogoutService" action is forwarded; any other action name reaching
        // this plugin is dropped silently.
        if ("ACLogoutService".equals(action)) {
            ACConfig.getInstance().getPageEventCallback().onJSBridgeHandling(null, "service",
                    "ACLogoutService", ACLogger.convertParams(param));
        }

    }

    @Override
    public String module() {
        return "service";
    }

}
