/*
 * Retry policy that moves a failed request through the backup hosts before falling back to the
 * parent policy. Each retry takes a random host out of the given list and rewrites the response
 * URL with it. Once the list is empty, retry defers to RetryPolicy. A success on the host last
 * chosen is reported to NetworkHostConfig.
 */
package com.fenvolin.qualator.buyer.request;

import android.text.TextUtils;

import com.fenvolin.net.RetryPolicy;
import com.fenvolin.net.request.NetResponse;
import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.qualator.buyer.network.NetworkHostConfig;

import java.util.List;
import java.util.Random;

/**
 * 微店网络请求默认重试规则
 */

public class WDRetryPolicy extends RetryPolicy {

    private List<String> mHosts;
    private URL mUrl;

    private String mCurrentHost;

    public WDRetryPolicy(URL url, List<String> hosts) {
        this.mUrl = url;
        this.mHosts = hosts;
    }

    @Override
    public void retry(NetResponse response, RequestError error)
            throws RequestError {
        if(mHosts != null && mHosts.size() > 0) {
            int index;
            if(mHosts.size() == 1) {
                index = 0;
            } else {
                Random random = new Random();
                index = random.nextInt(mHosts.size());
            }
            mCurrentHost = mHosts.get(index);
            // Removing the chosen entry shrinks the caller's list. With hosts [a, b], two retries
            // use both, and the third reaches super.retry.
            mHosts.remove(index);
            mUrl.setHost(mCurrentHost);
            response.setUrl(mUrl.getUrl());
        } else {
            // Cleared so onRetrySuccess no longer credits a backup host after the parent policy
            // takes over.
            mCurrentHost = null;
            super.retry(response, error);
        }
    }

    @Override
    public void onRetrySuccess(NetResponse response) {
        super.onRetrySuccess(response);
        try {
            if( !TextUtils.isEmpty(mCurrentHost) ) {
                // The host is credited only if the successful URL still uses it; a URL parse
                // failure is caught and printed.
                if(TextUtils.equals((new java.net.URL(response.getUrl()).getHost()), mCurrentHost)) {
                    NetworkHostConfig.markHostAvailable(mCurrentHost);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class URL {
        private String mScheme;
        private String mHost;
        private String mParams;

        public URL(String url) {
            int i = url.indexOf("://");
            if(i == -1) {
                throw new RuntimeException("url:" + url);
            }
            this.mScheme = url.substring(0, i);
            i += 3;
            int j = url.indexOf("/", i);
            if(j == -1) {
                mHost = url.substring(i);
                mParams = "";
            } else {
                mHost = url.substring(i, j);
                mParams = url.substring(j + 1);
            }
        }

        public String getHost() {
            return mHost;
        }

        public void setHost(String host) {
            this.mHost = host;
        }

        public String getUrl() {
            StringBuilder builder = new StringBuilder();
            builder.append(mScheme).append("://")
                    .append(mHost).append("/").append(mParams);
            return builder.toString();
        }
    }

}
