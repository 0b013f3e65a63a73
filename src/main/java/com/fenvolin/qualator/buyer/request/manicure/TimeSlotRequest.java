package com.fenvolin.qualator.buyer.request.manicure;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A manicure's free times near an address (longitude, latitude, productCode, additionId, queryDayNum):
 * the reply's result.timeSlots, by day ("yyyy-MM-dd") and time ("H:mm") the manicurists free then.
 */
public class TimeSlotRequest extends AbsBusinessRequest {

    public TimeSlotRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getManicureTimeSlots.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        JSONObject days = JsonUtil.getJsonObject(result, "timeSlots");
        if (days == null) {
            return null;
        }
        LinkedHashMap timeSlots = new LinkedHashMap();
        for (Iterator<String> dates = days.keys(); dates.hasNext(); ) {
            String date = dates.next();
            JSONObject times = days.getJSONObject(date);
            LinkedHashMap employees = new LinkedHashMap();
            for (Iterator<String> keys = times.keys(); keys.hasNext(); ) {
                String time = keys.next();
                employees.put(time, ManicuristListRequest.parseManicurists(times.optJSONArray(time)));
            }
            timeSlots.put(date, employees);
        }
        TimeSlotResult timeSlotResult = new TimeSlotResult();
        timeSlotResult.setTimeSlots(timeSlots);
        return timeSlotResult;
    }
}
