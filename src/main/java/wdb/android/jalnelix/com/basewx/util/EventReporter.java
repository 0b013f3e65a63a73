package wdb.android.jalnelix.com.basewx.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.request.h5.CollectRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends what a Weex page collects: the page's collect records to the collect API, and its click
 * (2101) and other events to WDUT. Event 2001 is dropped.
 */
public final class EventReporter {

    private EventReporter() {
    }

    /** A page's collect call: meta and one data record go to the collect API, the event to WDUT. */
    public static void commitH5collectionEvent(HashMap meta, HashMap data, HashMap event) {
        if (meta != null && data != null) {
            JSONArray array = new JSONArray();
            array.add(new JSONObject(data));
            send(new JSONObject(meta), array);
        }
        if (event != null) {
            send(event);
        }
    }

    public static void send(JSONObject meta, JSONArray data) {
        CollectRequest request = new CollectRequest();
        request.meta = meta;
        request.data = data;
        ThorManager.getInstance().getService(ReportApi.class).collect(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
            }

            @Override
            public void onFailure(ThorException e) {
                e.printStackTrace();
            }
        });
    }

    public static void send(HashMap<String, Object> event) {
        Object id = event.get("eventId");
        if (id == null) {
            return;
        }
        int eventId;
        try {
            eventId = Integer.parseInt(String.valueOf(id));
        } catch (NumberFormatException e) {
            return;
        }
        if (eventId == 2001) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        Object given = event.get("args");
        if (given instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) given).entrySet()) {
                args.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        String arg1 = event.get("arg1") == null ? null : String.valueOf(event.get("arg1"));
        if (eventId == 2101) {
            args.put("spiderTag", "spider");
            args.put("doubleWrite", "H5");
            WDUT.trackClickEvent(arg1, args);
            return;
        }
        args.put("spiderTag", "H5");
        args.put("doubleWrite", "H5");
        UTEventInfo.Builder info = UTEventInfo.newBuilder().setEventId(eventId).setArg1(arg1).setArgs(args);
        Object page = event.get("pageName");
        if (page != null) {
            info.setPage(String.valueOf(page));
        }
        WDUT.trackEvent(info.build());
    }

    interface ReportApi {
        @ThorApi(name = "web/collectnative", host = "logtake.${env}.shop.example", scope = "h5collector", version = "3.0")
        void collect(CollectRequest request, ThorCallback callback);
    }
}
