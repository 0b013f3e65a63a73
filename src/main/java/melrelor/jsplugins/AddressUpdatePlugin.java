/*
 * Turns an address picked in a web page into an AddressJs object and broadcasts it on the
 * WDMessager event bus. The bridge uses module() and identifiers() to route the "updateAddress"
 * call of module "EditAddress" here, then calls handle(). handle() copies each field with a
 * fallback and posts the object as "event_update_address". The callback is never answered.
 */
package melrelor.jsplugins;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.transaction.vap.buy.model.AddressJs;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject()
public class AddressUpdatePlugin extends AbsPlugin {
    public AddressUpdatePlugin(Context context) {
        super(context);
    }

    @Override
    protected Activity getActivity() {
        return super.getActivity();
    }

    @Override
    public List<String> identifiers() {
        List<String> strings = new ArrayList<>();
        strings.add("updateAddress");
        return strings;
    }

    @Override
    public String module() {
        return "EditAddress";
    }

    @Override
    public void handle(String handle, JSONObject jsonObject, ICallback iCallback) {
        if ("updateAddress".equals(handle)) {
            AddressJs addressJs = new AddressJs();
            // A missing numeric code falls back to 0 and a missing name falls back to an empty
            // string. Example: a page that sends only province 11 yields city, area and town 0 and
            // every name "".
            addressJs.province = jsonObject.optInt("province", 0);
            addressJs.provinceName = jsonObject.optString("provinceName", "");
            addressJs.city = jsonObject.optInt("city", 0);
            addressJs.cityName = jsonObject.optString("cityName", "");
            addressJs.area = jsonObject.optInt("area", 0);
            addressJs.areaName = jsonObject.optString("areaName", "");
            addressJs.town = jsonObject.optInt("town", 0);
            addressJs.townName = jsonObject.optString("townName","");
            addressJs.longitude = jsonObject.optString("longitude", "");
            addressJs.latitude = jsonObject.optString("latitude", "");
            addressJs.street = jsonObject.optString("street","");
            addressJs.house_num = jsonObject.optString("house_num","");
            // Only municipality falls back to -1 instead of 0, so a listener can tell a missing
            // flag from one sent as 0.
            addressJs.municipality = jsonObject.optInt("municipality", -1);
            WDMessager.getInstance().post("event_update_address", addressJs);
        }
    }
}
