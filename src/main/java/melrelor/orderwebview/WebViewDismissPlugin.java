/*
 * Handles "popWebView" in module "WDJSBridge" for any View. It hides the view, then detaches it
 * from a ViewGroup parent so the view no longer takes part in layout. The arguments are ignored,
 * the callback is never answered, and the view given to the constructor must not be null.
 */
package melrelor.orderwebview;

import android.view.View;
import android.view.ViewGroup;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebViewDismissPlugin implements IPlugin {

    private View view;

    public WebViewDismissPlugin(View vv){
        view = vv;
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
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        view.setVisibility(View.GONE);
        // The instanceof test also covers a null parent, so a view that is already detached is
        // only hidden.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup){
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
