/*
 * Immutable resolver settings built through the nested Builder. The private constructor copies
 * every field from a Builder, so a DnsConfig can only come from build(). Builder(DnsConfig) starts
 * a new Builder from an existing config, so a caller can change a few values and keep the rest.
 */
package com.qualator.httpdns.core;

public class DnsConfig {
    //是否启用
    private boolean enabled;

    //域名解析失败的重试次数
    private int retryCount;

    //请求超时,单位秒
    private int timeoutSeconds;

    //ipv6和ipv4支持
    private int ipVersion;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields are copied as primitives, so later setter calls on the same Builder leave configs
     * that were already built unchanged.
     */
    private DnsConfig(Builder builder) {
        this.enabled = builder.enabled;
        this.retryCount = builder.retryCount;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.ipVersion = builder.ipVersion;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public int getIpVersion() {
        return ipVersion;
    }

    /**
     * Each setter returns the Builder itself for chaining and stores its argument as given, with
     * no range check, so a zero or negative retry count or timeout reaches build() unchanged.
     */
    public static class Builder {
        //默认false
        private boolean enabled = false;

        //默认3次
        private int retryCount = 3;

        //默认2s
        private int timeoutSeconds = 2;

        //ipv6和ipv4支持,默认1
        private int ipVersion = 1;

        public Builder(){}

        public Builder(DnsConfig config) {
            this.enabled = config.enabled;
            this.retryCount = config.retryCount;
            this.timeoutSeconds = config.timeoutSeconds;
            this.ipVersion = config.ipVersion;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setTimeoutSeconds(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        public Builder setIpVersion(int ipVersion) {
            this.ipVersion = ipVersion;
            return this;
        }

        public DnsConfig build() {
            return new DnsConfig(this);
        }
    }
}
