/*
 * Exposes JS bridge calls whose handlers are registered at run time in DynamicPluginManager.
 * identifiers reports the fixed "dynamicCallTest" plus the manager's current dynamic names. handle
 * passes a call's parameters to every handler registered for its identifier.
 */
package melrelor.jsbridge2;

import android.text.TextUtils;

import com.jalnelix.android.wdb.webview.plugin.DynamicPluginManager;
import com.jalnelix.android.wdb.webview.plugin.ICallbackBridgeHandler;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class DynamicCallPlugin implements IPlugin {
    @Override
    public List<String> identifiers() {
        List<String> identifierList = new ArrayList<>();
        identifierList.add("dynamicCallTest");
        List<String> dynamicIdentifyList = DynamicPluginManager.getInstance().getDynamicIdentifyList();
        if (!identifierList.isEmpty()) {
            identifierList.addAll(dynamicIdentifyList);
        }
        return identifierList;
    }

    @Override
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        // The missing-handler check runs before the null-parameter check, so an unknown identifier
        // reports the lost-handler message even when no params are given.
        List<ICallbackBridgeHandler> handlerList = DynamicPluginManager.getInstance().getHandlerList(s);
        if (handlerList == null || handlerList.size() == 0) {
            iCallback.onFail("native registered handler is lost!");
            return;
        }
        boolean isSuccess = true;
        JSONObject resultJson = new JSONObject();
        if (jsonObject == null) {
            iCallback.onFail("fail param is null");
            return;
        }
        String strJson = jsonObject.toString();
        if (!TextUtils.isEmpty(strJson)) {
            try {
                // Each handler gets the identifier and the params as a JSON string. A throw stops
                // the remaining handlers and turns the reply into a failure.
                for (ICallbackBridgeHandler handler : handlerList) {
                    handler.callback(s, strJson);
                }
            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
            }

        } else {
            isSuccess = false;
        }
        if (isSuccess) {
            // Success always carries an empty JSON object; handlers have no way to return data
            // through this reply.
            iCallback.onSuccess(resultJson);
        } else {
            iCallback.onFail("fail error happened!");
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
