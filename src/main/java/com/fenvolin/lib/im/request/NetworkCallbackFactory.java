package com.fenvolin.lib.im.request;

import com.fenvolin.lib.im.util.ImLog;

/**
 * 常用的回调基类：只需写 onSuccess，失败只记日志，进度不理会
 */
public class NetworkCallbackFactory {

    /**
     * 响应解析成子类声明的类型 T
     */
    public abstract static class AbsCommonCallback<T> implements IRespCallback<T> {

        @Override
        public void onError(int code, String errMsg) {
            ImLog.warn("request error: " + code + " " + errMsg);
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    /**
     * 不指定响应类型
     */
    public abstract static class AbsRespDefaultCallback implements IRespCallback<Object> {

        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onError(int code, String errMsg) {
            ImLog.warn("request error: " + code + " " + errMsg);
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    /**
     * 响应为一个长整数
     */
    public abstract static class AbsRespLongCallback extends AbsRespDefaultCallback {
    }

    /**
     * 响应为一个字符串
     */
    public abstract static class AbsRespStringCallback extends AbsRespDefaultCallback {
    }
}
