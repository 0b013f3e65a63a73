/*
 * Copies the given arguments into a fresh map and sends them through WDUT, with the name as arg1
 * and event id 2101.
 */
package melrelor.spine;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    public static void trackEvent(String name, Map<String,Object> args) {
        Map<String,Object> map = new HashMap<>();
        // Null or empty arguments yield an empty map rather than null.
        if (args != null && !args.isEmpty()) {
            map.putAll(args);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setArg1(name)
                .setArgs(map)
                .setEventId(2101);

        WDUT.trackEvent(builder.build());
    }

}
