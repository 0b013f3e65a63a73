/*
 * Implements the account library's monitor by sending events to the WDUT analytics SDK under one
 * fixed event id. monitor and report both go through trackWithMonitor, which maps positional
 * strings to page and up to three arguments and also passes a joined summary to the configured
 * monitor adapter if one exists. trackEvent instead builds a key-value map from its trailing
 * parameters. Exceptions from the SDK calls are caught and printed so they do not reach the
 * caller.
 */
package melrelor.track;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitor;

import java.util.HashMap;

public class UtEventTracker implements ACMonitor {
    /**
     * 默认使用的事件id
     */
    private static final int EVENT_ID = 3111;

    @Override
    public void monitor(String... data) {
        trackWithMonitor(data);
    }

    @Override
    public void report(String... data) {
        trackWithMonitor(data);
    }

    @Override
    public void trackEvent(String page,String arg1, String... params) {

        HashMap<String,Object> hashMap = new HashMap<>();
        // params are read as key, value pairs and an odd trailing key is dropped. Example:
        // ("a","1","b") stores only a→1.
        for(int i = 0;i<params.length - 1;i+=2){
            hashMap.put(params[i],params[i+1]);
        }
        UTEventInfo.Builder utEventInfoBuilder =  UTEventInfo.newBuilder()
                .setEventId(EVENT_ID)//事件id
                .setPage(page)
                .setArg1(arg1)
                .setArgs(hashMap);

        try {
            WDUT.trackEvent(utEventInfoBuilder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void trackWithMonitor(String... data) {
        // An empty call records nothing, since data[0] is needed as the page.
        if (data == null || data.length <= 0) {
            return;
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder()
                .setEventId(EVENT_ID)
                .setPage(data[0])
                .setArg1(data.length > 1 ? data[1] : "")
                .setArg2(data.length > 2 ? data[2] : "")
                .setArg3(data.length > 3 ? data[3] : "");

        try {
            WDUT.trackEvent(builder.build());
            int length = data.length;
            StringBuilder builderString = new StringBuilder();
            // Joins data[1] onward with "-", leaving out the dash when the next item is empty.
            // Example: ["P","x","","z"] gives "x", then "" followed by a dash, then "z", so "x-z".
            for(int index = 1;index < length;index++){
                builderString.append(data[index]);
                if(length > 2){
                    if (index < length - 1){
                        if(!TextUtils.isEmpty(data[index+1])){
                            builderString.append("-");
                        }
                    }
                }

            }
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("theme_id",builderString.toString());
            map.put("source",data[0]);
            // This runs after WDUT.trackEvent inside the same try, so an SDK exception also skips
            // the adapter; with no adapter set only the WDUT event is sent.
            if(ACCoreConfig.getInstance().getBjMonitorAdapter() != null) {
                ACCoreConfig.getInstance().getBjMonitorAdapter().onEvent(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
