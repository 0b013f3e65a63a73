/*
 * Answers "popWebView" in module "WDJSBridge" by setting the given view to GONE, whatever
 * arguments arrive. Unlike the other dismiss plugins, it leaves the view attached to its parent,
 * so the view keeps its place in the hierarchy and can be shown again. The callback is never
 * answered, and the view must be non-null.
 */
package melrelor.orderwebview;

import android.view.View;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewDismissPlugin implements IPlugin {

    private View view;

    public ViewDismissPlugin(View vv) {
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
    }
}
