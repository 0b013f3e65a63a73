/*
 * JS bridge plugin in the "service" module. It forwards an "ACLogoutService" call to the
 * configured page event callback, with the JSON payload converted by LogHelper.
 */
package framework.jsbridge;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.utils.LogHelper;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogoutPlugin implements IPlugin {

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("ACLogoutService");
        return identifiers;
    }

    @Override
    public void handle(String method, JSONObject jsonObject, ICallback iCallback) {
        // Any other method name is ignored. The bridge callback is never invoked, even for this
        // method.
        if ("ACLogoutService".equals(method)) {
            ACConfig.getInstance().getPageEventCallback().onJSBridgeHandling(null, "service", "ACLogoutService",
                LogHelper.convertJson(jsonObject));
        }
    }

    @Override
    public String module() {
        return "service";
    }

}
