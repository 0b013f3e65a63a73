/*
 * A JS bridge plugin registered under module "orderDetail" that answers the identifier
 * "refreshPage" by posting the message "order_period_refresh" through WDMessager.
 */
package melrelor.plugin;

import android.content.Context;

import com.jalnelix.android.messager.WDMessager;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class OrderRefreshPlugin extends AbsPlugin {

    public OrderRefreshPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> names = new ArrayList<>();
        names.add("refreshPage");
        return names;
    }


    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // The identifier, params and callback are unused; the post happens for any call, and no
        // result is sent back.
        WDMessager.getInstance().post("order_period_refresh");
    }

    @Override
    public String module() {
        return "orderDetail";
    }

}
