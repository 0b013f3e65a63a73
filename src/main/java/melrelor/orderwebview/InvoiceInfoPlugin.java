/*
 * Lets a web page write and read the invoice details held in the map of the InvoiceInfoStore
 * singleton, under module "confirmOrder". Each call fetches that map first. "setInvoiceInfo"
 * copies eight fixed keys into it, posts a "setInvoiceInfo" event and succeeds with null.
 * "getInvoiceInfo" writes the same eight keys into the incoming arguments object and returns that
 * object.
 */
package melrelor.orderwebview;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.transaction.util.InvoiceInfoStore;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@JSBridgeInject
public class InvoiceInfoPlugin implements IPlugin {

    private Map<String, String> invoiceInfo;

    @Override
    public String module() {
        return "confirmOrder";
    }

    @Override
    public List<String> identifiers() {
        List<String> strings = new ArrayList<>();
        strings.add("setInvoiceInfo");
        strings.add("getInvoiceInfo");
        return strings;
    }

    @Override
    public void handle(String handle, JSONObject jsonObject, ICallback iCallback) {
        // The map is fetched again on every call rather than cached in the field. When the store
        // has no map, a new HashMap stands in, and this code does not hand it to the store. Values
        // put into that new map are therefore seen only within the current call.
        invoiceInfo=InvoiceInfoStore.getInstance().getInvoiceInfo();
        if (invoiceInfo==null){
            invoiceInfo=new HashMap<>();
        }
        if ("setInvoiceInfo".equals(handle)) {
            // optString without a fallback gives an empty string for a missing key, so each of the
            // eight keys is overwritten on every set. Example: a call carrying only company_name
            // leaves the other seven keys as "".
            invoiceInfo.put("invoice_type", jsonObject.optString("invoice_type"));
            invoiceInfo.put("company_name", jsonObject.optString("company_name"));
            invoiceInfo.put("tax_payer_id", jsonObject.optString("tax_payer_id"));
            invoiceInfo.put("reciever_email", jsonObject.optString("reciever_email"));
            invoiceInfo.put("material_kind_choice", jsonObject.optString("material_kind_choice"));
            invoiceInfo.put("invoice_type_name", jsonObject.optString("invoice_type_name"));
            invoiceInfo.put("material_kind", jsonObject.optString("material_kind"));
            invoiceInfo.put("material_kind_name", jsonObject.optString("material_kind_name"));

            WDMessager.getInstance().post("setInvoiceInfo");
            iCallback.onSuccess(null);
        }else if ("getInvoiceInfo".equals(handle)){
            try {
                // Values go into the caller's own arguments object and replace any inputs with the
                // same name. JSONObject.put with a null value removes the key, so keys never set
                // are absent from the reply.
                jsonObject.put("invoice_type",invoiceInfo.get("invoice_type"));
                jsonObject.put("company_name",invoiceInfo.get("company_name"));
                jsonObject.put("tax_payer_id",invoiceInfo.get("tax_payer_id"));
                jsonObject.put("reciever_email",invoiceInfo.get("reciever_email"));
                jsonObject.put("material_kind_choice",invoiceInfo.get("material_kind_choice"));
                jsonObject.put("invoice_type_name",invoiceInfo.get("invoice_type_name"));
                jsonObject.put("material_kind",invoiceInfo.get("material_kind"));
                jsonObject.put("material_kind_name",invoiceInfo.get("material_kind_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply is the same object that arrived as the arguments.
            iCallback.onSuccess(jsonObject);
        }
    }
}
