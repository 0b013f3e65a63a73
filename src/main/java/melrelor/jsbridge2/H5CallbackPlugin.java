/*
 * Turns the H5 "createVoteCallback" bridge call into an in-process local broadcast. Native
 * listeners registered for the callback action receive the call's identifier and its JSON params.
 */
package melrelor.jsbridge2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class H5CallbackPlugin extends AbsPlugin {
    /**
     * Receivers must register with LocalBroadcastManager for this exact action; the Intent also
     * carries CATEGORY_DEFAULT.
     */
    private static final String callbackAction = "com.fenvolin.action.H5_CALLBACK_ACTION";

    public H5CallbackPlugin(Context context) {
        super(context);
    }


    @Override
    public List<String> identifiers() {
        List<String> identifierList = new ArrayList<>();
        identifierList.add("createVoteCallback");
        return identifierList;
    }

    @Override
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        boolean isSuccess = true;
        JSONObject resultJson = new JSONObject();
        if (jsonObject == null) {
            iCallback.onFail("fail");
            return;
        }
        String strJson = jsonObject.toString();
        if (!TextUtils.isEmpty(strJson)) {
            try {
                Intent intent = new Intent();
                // The "identifier" extra holds the bridge name and the "data" extra holds the
                // params as a JSON string.
                intent.putExtra("identifier", s);
                intent.putExtra("data", strJson);
                intent.setAction(callbackAction);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                //发送本地广播
                LocalBroadcastManager.getInstance(AppUtil.getAppContext()).sendBroadcast(intent);
            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
            }

        } else {
            isSuccess = false;
        }
        if (isSuccess) {
            // Success means only that the broadcast was sent without an exception, not that any
            // receiver got it. The reply is an empty JSON object.
            iCallback.onSuccess(resultJson);
        } else {
            iCallback.onFail("fail");
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
