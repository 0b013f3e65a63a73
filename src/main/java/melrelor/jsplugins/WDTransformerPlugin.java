/*
 * Forwards two page events, "hidden" and "refreshHeight", from JavaScript under module
 * "WDTransformer" to listeners that the hosting native code installs through the setters.
 * Listeners are optional and can be replaced at any time. handle() reads each listener field at
 * call time, so calls that arrive before a listener is set are acknowledged and otherwise dropped.
 * Both identifiers answer the callback with an empty JSON object.
 */
package melrelor.jsplugins;

import android.content.Context;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WDTransformerPlugin implements IPlugin {

    private Context context;
    private PageHiddenListener pageHiddenListener;
    private RefreshHeightListener refreshHeightListener;

    public WDTransformerPlugin(Context context) {
        this.context = context;
    }

    @Override
    public String module() {
        return "WDTransformer";
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("hidden");
        identifiers.add("refreshHeight");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject args, ICallback callback) {
        if (identifier.equals("hidden")) {
            if (pageHiddenListener != null) {
                pageHiddenListener.onPageHidden();
            }
            callback.onSuccess(new JSONObject());
        } else if (identifier.equals("refreshHeight")) {
            if (refreshHeightListener != null) {
                // optDouble without a fallback yields NaN for a missing or non-numeric hwRatio,
                // and NaN > 0 is false. Example: 1.5 reaches the listener, while 0, -2 or a
                // missing key do not.
                Double hwRatio = args.optDouble("hwRatio");
                if (hwRatio != null && hwRatio > 0) {
                    refreshHeightListener.onRefreshHeight(hwRatio);
                }
            }
            callback.onSuccess(new JSONObject());
        }
    }

    public interface PageHiddenListener {
        void onPageHidden();
    }

    /**
     * Passing null makes "hidden" a plain acknowledgement with no native effect.
     */
    public void setPageHiddenListener(PageHiddenListener pageHiddenListener) {
        this.pageHiddenListener = pageHiddenListener;
    }

    public interface RefreshHeightListener {
        void onRefreshHeight(double ratio);
    }

    public void setRefreshHeightListener(RefreshHeightListener refreshHeightListener) {
        this.refreshHeightListener = refreshHeightListener;
    }
}
