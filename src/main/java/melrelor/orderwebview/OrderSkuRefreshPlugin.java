/*
 * Relays a changed SKU choice from the order web view to the order confirmation screen, through
 * the "refreshConfirmOrder" call of module "VDTrade". handle() reads up to seven optional string
 * fields from the arguments. Only when the web view's context is an OrderConfirmActivity does it
 * post them, with the view's item id, as extras of a WDMessage routed to "refreshConfirmOrder",
 * and then hide and detach the web view. The callback is never answered.
 */
package melrelor.orderwebview;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.widget.OrderSkuWebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSkuRefreshPlugin implements IPlugin {
    private OrderSkuWebView webView;

    public OrderSkuRefreshPlugin(OrderSkuWebView webView) {
        this.webView =webView;
    }

    @Override
    public String module() {
        return "VDTrade";
    }

    @Override
    public List<String> identifiers() {
        List<String> strings = new ArrayList<>();
        strings.add("refreshConfirmOrder");
        return strings;
    }

    @Override
    public void handle(String handle, JSONObject jsonObject, ICallback iCallback) {
        String skuId = null;
        String itemPrice = null;
        String itemOriPrice = null;
        String skuName = null;
        String skuTitle = null;
        String type = null;
        String activityId = null;
        try {
            // Guarding each key with has() turns a missing field into null without ending the
            // reads early, unlike the getString sequence in ConfirmSkuPlugin. getString turns a
            // numeric value into its string form, so a price sent as 9.9 arrives as "9.9".
            skuId = jsonObject.has("skuId") ? jsonObject.getString("skuId") : null;
            itemPrice = jsonObject.has("itemPrice") ? jsonObject.getString("itemPrice") : null;
            itemOriPrice = jsonObject.has("itemOriPrice") ? jsonObject.getString("itemOriPrice") : null;
            skuName = jsonObject.has("skuName") ? jsonObject.getString("skuName") : null;
            skuTitle = jsonObject.has("skuTitle") ? jsonObject.getString("skuTitle") : null;
            type = jsonObject.has("type") ? jsonObject.getString("type") : null;
            activityId = jsonObject.has("activityId") ? jsonObject.getString("activityId") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // webView must be non-null, because getContext() is called on it unconditionally. Under
        // any other host the call does nothing: no message is posted and the view stays visible.
        if (webView.getContext() instanceof OrderConfirmActivity){
            // itemId comes from the native view rather than from the page, so the receiver gets it
            // even though the arguments never carry it. Fields left null are passed to extra() as
            // null.
            WDMessage wdMessage = WDMessage.builder().extra("skuId", skuId)
                    .extra("itemPrice", itemPrice)
                    .extra("itemOriPrice", itemOriPrice)
                    .extra("skuName", skuName)
                    .extra("skuTitle", skuTitle)
                    .extra("itemId", webView.getItemId())
                    .extra("type",type)
                    .extra("activityId",activityId)
                    .route("refreshConfirmOrder")
                    .build();

            WDMessager.getInstance().post(wdMessage);
            // The view is hidden and removed from a ViewGroup parent only after the message has
            // been posted.
            webView.setVisibility(View.GONE);
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        }
    }
}
