/*
 * An immutable set of HTTP DNS options: enabled flag, retry count, timeout, priority and
 * environment. It can only be made through the nested Builder, whose fields are copied once by the
 * private constructor. The Builder can also start from an existing configuration so that a variant
 * can be made.
 */
package com.qualator.httpdns.core;

public class HttpDNSConfiguration {
    private boolean enabled;
    private int retryCount;
    private int timeout;
    private int priority;
    /**
     * The constructor always overwrites this initializer with the builder's env, so the 3 here
     * never survives; the default comes from Builder.env.
     */
    private int env = 3;

    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * The values are copied at build time, so later setter calls on the same builder do not change
     * a configuration that was already built.
     */
    private HttpDNSConfiguration(Builder builder) {
            this.enabled = builder.enabled;
            this.retryCount = builder.retryCount;
            this.timeout = builder.timeout;
            this.priority = builder.priority;
            this.env = builder.env;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getEnv() {
        return env;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * A bare newBuilder().build() gives HTTP DNS disabled, timeout 2, priority 1, 3 retries and
     * env 3.
     */
    public static class Builder {
        private boolean enabled = false;
        private int timeout = 2;
        private int priority = 1;
        private int retryCount = 3;
        private int env = 3;

        public Builder() {

        }

        /**
         * This starts from an existing configuration. For example, new
         * Builder(cfg).setEnv(1).build() gives a daily-environment copy and leaves cfg unchanged.
         */
        public Builder(HttpDNSConfiguration copy) {
            this.enabled = copy.enabled;
            this.retryCount = copy.retryCount;
            this.timeout = copy.timeout;
            this.priority = copy.priority;
            this.env = copy.env;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * No setter checks ranges, so zero or negative retry counts and timeouts are stored as
         * given.
         */
        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * 1 daily, 2 pre-release, 3 online: picks the DNS server and the cache files.
         */
        public Builder setEnv(int env) {
            this.env = env;
            return this;
        }

        public HttpDNSConfiguration build() {
            return new HttpDNSConfiguration(this);
        }
    }
}
