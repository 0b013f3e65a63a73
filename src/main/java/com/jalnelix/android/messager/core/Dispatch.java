/*
 * Carries one delivery as a target object, the message sent to it and the subscriber entry
 * describing how it is received. Instances come only from the nested builder, which copies its
 * three values into the public fields at build time. Any value not set on the builder stays null.
 */
package com.jalnelix.android.messager.core;

public class Dispatch {

    public Object target;
    public WDMessage message;
    public Subscriber subscriber;

    private Dispatch(Builder2 builder) {
        this.target = builder.target;
        this.message = builder.message;
        this.subscriber = builder.subscriber;
    }

    public static Builder2 builder() {
        return new Builder2();
    }

    public static final class Builder2 {
        private Object target;
        private WDMessage message;
        private Subscriber subscriber;

        private Builder2() {
        }

        public Builder2 target(Object val) {
            target = val;
            return this;
        }

        public Builder2 message(WDMessage val) {
            message = val;
            return this;
        }

        public Builder2 subscriber(Subscriber val) {
            subscriber = val;
            return this;
        }

        /**
         * Each call creates a new Dispatch, so one builder can produce several instances with the
         * same values.
         */
        public Dispatch build() {
            return new Dispatch(this);
        }
    }
}
