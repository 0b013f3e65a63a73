/*
 * JS bridge plugin that answers the "LAHomePage" identifier by reporting a page event to the
 * configured page event callback. The method name, payload and bridge callback are all ignored,
 * and nothing is sent back to the page.
 */
package framework.jsbridge;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePagePlugin implements IPlugin {

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("LAHomePage");
        return identifiers;
    }

    @Override
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        ACConfig.getInstance().getPageEventCallback().onJSBridgeHandling(null, "page", "LAHomePage", null);
    }

    @Override
    public String module() {
        return "page";
    }

}
