/*
 * Bridge plugin registered as "LAHomePage" in the "page" module. It reports each request to the
 * page event callback from ACConfig and passes null for the parameters.
 */
package melrelor.jsbridge;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LAHomePagePlugin implements IPlugin {

    @Override
    public List<String> identifiers() {
        List<String> plugins = new ArrayList<String>();
        plugins.add("LAHomePage");
        return plugins;
    }

    @Override
    public void handle(String action, JSONObject param, ICallback callback) {
        // The action name is not checked, so every call routed here is forwarded, and the request
        // parameters are discarded.
        ACConfig.getInstance().getPageEventCallback().onJSBridgeHandling(null, "page",
                "LAHomePage", null);
    }

    @Override
    public String module() {
        return "page";
    }

}
