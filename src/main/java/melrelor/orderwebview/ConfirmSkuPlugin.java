/*
 * Handles the "confirmSku" call of module "VDTrade". It reads the chosen SKU's id, price, original
 * price and name from the JavaScript arguments as strings and passes them to the
 * SkuConfirmListener given at construction. The callback is never answered.
 */
package melrelor.orderwebview;

import android.view.View;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmSkuPlugin implements IPlugin {

    private View view;
    private SkuConfirmListener listener;

    public ConfirmSkuPlugin(View vv, SkuConfirmListener listener) {
        this.view = vv;
        this.listener = listener;
    }

    @Override
    public String module() {
        return "VDTrade";
    }

    @Override
    public List<String> identifiers() {
        List<String> strings = new ArrayList<>();
        strings.add("confirmSku");
        return strings;
    }

    @Override
    public void handle(String handle, JSONObject jsonObject, ICallback iCallback) {
        // The fields are read in order with getString, which throws when a key is missing. The
        // first missing key stops the reads, so that field and every later one stay null while
        // earlier ones keep their values. Example: if itemOriPrice is absent, skuId and itemPrice
        // are set, but itemOriPrice and skuName are null.
        String skuId = null;
        String itemPrice = null;
        String itemOriPrice = null;
        String skuName = null;
        try {
            skuId = jsonObject.getString("skuId");
            itemPrice = jsonObject.getString("itemPrice");
            itemOriPrice = jsonObject.getString("itemOriPrice");
            skuName = jsonObject.getString("skuName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is called even after a parse failure, so it must accept null for any of the
        // four values.
        if (listener != null) {
            listener.onSkuConfirmed(skuId, itemPrice, itemOriPrice, skuName);
        }
    }

    public interface SkuConfirmListener {
        void onSkuConfirmed(String skuId, String itemPrice, String itemOriPrice, String skuName);
    }
}
