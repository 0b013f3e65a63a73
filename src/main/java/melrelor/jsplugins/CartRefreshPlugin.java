/*
 * Lets a web page ask the native side to refresh the shopping cart, under module "cart". When the
 * bridge dispatches "refreshCart" to handle(), it posts the event "event_refresh_cart", which
 * carries no data. The arguments are ignored and the callback is never answered.
 */
package melrelor.jsplugins;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.android.messager.WDMessager;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class CartRefreshPlugin extends AbsPlugin {


    public CartRefreshPlugin(Context context) {
        super(context);
    }

    @Override
    protected Activity getActivity() {
        return super.getActivity();
    }

    @Override
    public List<String> identifiers() {
        List<String> strings = new ArrayList<>();
        strings.add("refreshCart");
        return strings;
    }

    @Override
    public String module() {
        return "cart";
    }

    @Override
    public void handle(String handle, JSONObject jsonObject, ICallback iCallback) {
        // Any other identifier falls through without effect.
        if ("refreshCart".equals(handle)){
            WDMessager.getInstance().post("event_refresh_cart");
        }
    }
}
