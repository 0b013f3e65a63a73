/*
 * Serializable interface that hosts GetConfigRequest, the request bean passed to the getConfig
 * calls of VapService and HighVapService. The bean only carries the requested keys, a
 * cache-version string, a proxy timestamp and an ext JSON object through plain getters and
 * setters, with no checks.
 */
package com.qualator.configcenter;

import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

import org.json.JSONObject;

public interface BaseService extends Serializable {
    /**
     * The bean extends BaseRequest, so these fields travel alongside the base request data. key
     * and client_key_cache_version are set independently and nothing here keeps them in step.
     */
    class GetConfigRequest extends BaseRequest implements Serializable {
        /**
         * 请求的配置key列表
         */
        String[] key;
        /**
         * 请求key对应的版本
         * 与上面的key对应
         */
        String client_key_cache_version;

        /**
         * proxy时间戳
         */
        long proxy_timestamp;

        /**
         * 自定义扩展参数
         */
        JSONObject ext;

        public long getProxy_timestamp() {
            return proxy_timestamp;
        }

        public void setProxy_timestamp(long proxy_timestamp) {
            this.proxy_timestamp = proxy_timestamp;
        }

        public String getClient_key_cache_version() {
            return client_key_cache_version;
        }

        public void setClient_key_cache_version(String client_key_cache_version) {
            this.client_key_cache_version = client_key_cache_version;
        }

        public String[] getKey() {
            return key;
        }

        public void setKey(String[] key) {
            this.key = key;
        }

        public JSONObject getExt() {
            return ext;
        }

        public void setExt(JSONObject ext) {
            this.ext = ext;
        }
    }
}
