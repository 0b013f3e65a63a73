/*
 * register patches broadcast receivers with ReceiverPatch, but only when Build.BRAND is HUAWEI or
 * HONOR, compared in upper case. countReceivers uses reflection to reach the application's
 * LoadedApk through ContextImpl.mPackageInfo on the base context. It then reads mReceivers, a map
 * from Context to that context's registered receivers. It counts the receivers by class name and
 * returns the counts as a JSON object string.
 */
package melrelor.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import melrelor.reflect.ReflectionUtil;

/**
 * 广播统计
 */
public class ReceiverStats {

    public static void register(Application application) {

        // On any other brand this returns without patching anything.
        if (!isHuaweiDevice())
            return;

        ReceiverPatch.patch(application);
    }


    private static boolean isHuaweiDevice() {
        if (TextUtils.isEmpty(Build.BRAND)) {
            return false;
        }

        // Upper-casing first makes "Honor" or "huawei" match as well.
        return TextUtils.equals(Build.BRAND.toUpperCase(), "HUAWEI") || TextUtils.equals(Build.BRAND.toUpperCase(), "HONOR");
    }


    public static String countReceivers(Application application) {
        String result = null;
        try {
            //统计每种类型有多少个接收者
            HashMap<String, Integer> receiverMap = new HashMap<>();

            // If this field or the two later lookups return null, the nested ifs are skipped and
            // an empty map serializes to "{}".
            Field mReceivers = ReflectionUtil.findField("android.app.LoadedApk", "mReceivers", true);
            if (mReceivers != null) {

                Field mPackageInfo = ReflectionUtil.findField("android.app.ContextImpl", "mPackageInfo", true);
                if (mPackageInfo != null) {

                    //= android.app.LoadedApk
                    Object mPackageInfoField = ReflectionUtil.getFieldValue(mPackageInfo, application.getBaseContext());
                    if (mPackageInfoField != null) {

                        Map<Context, Map<BroadcastReceiver, Object>> mReceiversVal = (Map<Context, Map<BroadcastReceiver, Object>>) ReflectionUtil.getFieldValue(mReceivers, mPackageInfoField, true);
                        // A null map here throws NullPointerException, which the catch turns into
                        // a null result.
                        Iterator<Map<BroadcastReceiver, Object>> iterator = mReceiversVal.values().iterator();
                        while (iterator.hasNext()) {
                            Map<BroadcastReceiver, Object> map = iterator.next();  //相同上下文的广播
                            Set<BroadcastReceiver> set = map.keySet();
                            for (BroadcastReceiver broadcastReceiver : set) {
                                String broadcastReceiverClassName = broadcastReceiver.getClass().getName();
                                // The count is per class across all contexts: two instances of one
                                // receiver class registered from different contexts give a count
                                // of 2.
                                if (receiverMap.containsKey(broadcastReceiverClassName)) {
                                    int count = receiverMap.get(broadcastReceiverClassName);
                                    receiverMap.put(broadcastReceiverClassName, count + 1);
                                } else {
                                    receiverMap.put(broadcastReceiverClassName, 1);
                                }
                            }
                        }
                    }
                }
            }

            result = new JSONObject(receiverMap).toString();
        } catch (Throwable ex) {
        }
        // Null only when something threw; otherwise a JSON string, possibly "{}".
        return result;
    }


}
