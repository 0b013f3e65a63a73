package com.jalnelix.android.lib.ut.bean;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A tracked event as the pages build it for {@code WDUT.commitEvent}: a {@link TraceInfo} whose
 * builder chains as UTEvent.Builder and adds page-name and duration shortcuts.
 */
public final class UTEvent {

    private UTEvent() {
    }

    public static class Builder extends TraceInfo.TraceBuilder {

        @Override
        public Builder setPage(@NonNull String page) {
            super.setPage(page);
            return this;
        }

        /** Same as {@link #setPage}. */
        public Builder setPageName(@NonNull String pageName) {
            return setPage(pageName);
        }

        @Override
        public Builder setEventId(int eventId) {
            super.setEventId(eventId);
            return this;
        }

        @Override
        public Builder setArg1(String arg1) {
            super.setArg1(arg1);
            return this;
        }

        @Override
        public Builder setArg2(String arg2) {
            super.setArg2(arg2);
            return this;
        }

        @Override
        public Builder setArg3(String arg3) {
            super.setArg3(arg3);
            return this;
        }

        /** Adds the entries; null keys and values are left out. */
        @Override
        public Builder setArgs(Map<String, String> args) {
            if (args != null) {
                HashMap<String, String> copy = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : args.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        copy.put(entry.getKey(), entry.getValue());
                    }
                }
                super.setArgs(copy);
            }
            return this;
        }

        /** The event's duration in milliseconds, sent as the "duration" arg. */
        public Builder setDuration(long durationMillis) {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("duration", String.valueOf(durationMillis));
            super.setArgs(args);
            return this;
        }

        @Override
        public Builder setSuccess(boolean success) {
            super.setSuccess(success);
            return this;
        }
    }
}
