package com.jalnelix.android.lib.ut.bean.event;

import androidx.annotation.NonNull;

import com.jalnelix.android.lib.ut.bean.UTEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The event builder under the name some pages use; the same as {@link UTEvent.Builder}, with
 * setters that chain as EventBuilder.
 */
public class EventBuilder extends UTEvent.Builder {

    @Override
    public EventBuilder setPage(@NonNull String page) {
        super.setPage(page);
        return this;
    }

    @Override
    public EventBuilder setPageName(@NonNull String pageName) {
        super.setPageName(pageName);
        return this;
    }

    @Override
    public EventBuilder setEventId(int eventId) {
        super.setEventId(eventId);
        return this;
    }

    @Override
    public EventBuilder setArg1(String arg1) {
        super.setArg1(arg1);
        return this;
    }

    @Override
    public EventBuilder setArg2(String arg2) {
        super.setArg2(arg2);
        return this;
    }

    @Override
    public EventBuilder setArg3(String arg3) {
        super.setArg3(arg3);
        return this;
    }

    @Override
    public EventBuilder setArgs(Map<String, String> args) {
        super.setArgs(args);
        return this;
    }

    @Override
    public EventBuilder setDuration(long durationMillis) {
        super.setDuration(durationMillis);
        return this;
    }

    @Override
    public EventBuilder setSuccess(boolean success) {
        super.setSuccess(success);
        return this;
    }
}
