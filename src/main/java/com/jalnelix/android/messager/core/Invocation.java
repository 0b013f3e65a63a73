package com.jalnelix.android.messager.core;

/**
 * One delivery: the receiver, the message and the subscriber (method or field) to hand it to.
 */
public final class Invocation {
    public final Object target;
    public final WDMessage message;
    public final Subscriber subscriber;

    private Invocation(Builder builder) {
        this.target = builder.target;
        this.message = builder.message;
        this.subscriber = builder.subscriber;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Object target;
        private WDMessage message;
        private Subscriber subscriber;

        private Builder() {
        }

        public Builder target(Object target) {
            this.target = target;
            return this;
        }

        public Builder message(WDMessage message) {
            this.message = message;
            return this;
        }

        public Builder subscriber(Subscriber subscriber) {
            this.subscriber = subscriber;
            return this;
        }

        public Invocation build() {
            return new Invocation(this);
        }
    }
}
