/*
 * Base class for payment HTTP requests that add common fields and a signature to their parameters
 * and deliver a typed result to a callback on the main thread. execute builds the request with
 * createRequest, using the subclass's host and method, sends it through HttpRequests, and keeps
 * the returned handle. The shared mResponseHandler parses the JSON with the subclass's
 * parseResponse and posts success or failure through mResponsePoster. onSuccess and onFail then
 * reach the callback only while a handle is set and not cancelled, and clear the handle
 * afterwards.
 */
package com.fenvolin.payment.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.SignUtil;
import com.fenvolin.payment.net.HttpRequests;
import com.fenvolin.payment.net.RequestHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import melrelor.net2.JsonTextHandler;
import melrelor.net2.RequestError2;
import melrelor.request.Request2;
import melrelor.request.RequestBuilder;

public abstract class AbsPaymentRequest<T> {

    /**
     * One main-looper Handler shared by every request, so all deliveries run on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because onCancel in the response handler clears it, while onSuccess and onFail read
     * it when a delivery runs on the main thread.
     */
    private volatile ResponseCallback<T> mCallback;
    protected Map<String, String> mParams;
    protected Context context;
    private RequestHandle handle;

    public static final int ERR_CODE_TOKEN_INVALID = 10001;
    public static final int ERR_CODE_REPEAT_PAY = 10003;

    /**
     * Executor that queues each delivery runnable on the main thread instead of running it on the
     * caller's thread.
     */
    private static final Executor mResponsePoster = new Executor() {
        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    public AbsPaymentRequest(Context context, Map<String, String> params, ResponseCallback<T> callback) {
        this.context = context;
        this.mParams = params;
        this.mCallback = callback;
    }

    protected abstract String createRequestHost();

    /**
     * Deliveries are posted to the main looper, so when execute runs on the main thread the handle
     * is assigned before any callback can run.
     */
    public RequestHandle execute() {
        Request2 request = createRequest();
        handle = HttpRequests.send(request, mResponseHandler);
        handle.url = createRequestHost();
        return handle;
    }

    /**
     * Feeds a given JSON string through the same parse and main-thread delivery path with no
     * network call; the stub handle never reports cancellation, so the callback is reached.
     */
    public RequestHandle executeMoc(String json) {
        RequestBuilder request = new RequestBuilder(context, 0, "");
        handle = new RequestHandle(null) {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean cancel() {
                return false;
            }

            @Override
            public boolean isDone() {
                return false;
            }
        };
        try {
            // A string that is not valid JSON throws here and is only printed, so neither callback
            // method is called.
            mResponseHandler.onSuccess(request, 100, new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handle;
    }

    /**
     * Clearing the handle afterwards means a later delivery for the same request is dropped until
     * execute assigns a new handle.
     */
    protected void onFail(RequestError2 error) {
        if (mCallback != null && handle != null && !handle.isCancelled()) {
            BaseResponseHandler.FailureInfo info = new BaseResponseHandler.FailureInfo();
            info.error = error;
            info.request = AbsPaymentRequest.this;
            mCallback.onFail(info);
        }
        handle = null;
    }

    protected void onSuccess(BaseResponseHandler.ResponseEntity<T> responseEntity) {
        if (mCallback != null && handle != null && !handle.isCancelled()) {
            mCallback.onSuccess(responseEntity.data);
        }
        handle = null;
    }

    public ResponseCallback<T> getCallback() {
        return mCallback;
    }


    /**
     * The caller's parameter map is changed in place: common fields and the signature are added to
     * it.
     */
    protected Request2 createRequest() {
        String requestUrl = createRequestHost();
        RequestBuilder builder = null;
        // 0 for GET, 1 for POST
        if (isGetMethod()) {
            builder = new RequestBuilder(context, 0, requestUrl);
        } else {
            builder = new RequestBuilder(context, 1, requestUrl);
        }
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        addCommonParams(mParams);
        LoggerFactory.getDefaultLogger().d("request:[" + requestUrl + "] params : [" + mParams + "]");
        builder.addParams(mParams);
        return builder;
    }


    private static final String KEY_VERSION = "version";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_FROM = "from";
    private static final String KEY_INPUT_CHARSET = "inputCharset";
    private static final String INPUT_CHARSET = "UTF-8";

    private void addCommonParams(Map<String, String> params) {
        params.put(KEY_VERSION, "5.6.0");
        params.put(KEY_FROM, "Android");
        params.put(KEY_INPUT_CHARSET, INPUT_CHARSET);
        if (!TextUtils.isEmpty(APP_ID)) {
            params.put(KEY_APP_ID, APP_ID);
        } else {
            params.put(KEY_APP_ID, context.getPackageName());
        }

        // The old signature is removed first, so a second run neither signs it nor keeps a stale
        // value.
        params.remove(KEY_SIGN);
        List<String> keys = new ArrayList<String>();
        // Entries with an empty key or value are left out of the signed text but stay in the map.
        // For example {from=Android, appId=x, b=""} signs "appId=x&from=Android".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                keys.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        // The whole "key=value" strings are sorted, so "a=1" comes before "ab=2" because '=' sorts
        // below letters.
        Collections.sort(keys);
        StringBuilder urlBuilder = new StringBuilder();
        for (int i = 0; i < keys.size(); ++i) {
            urlBuilder.append(keys.get(i));
            if (i < keys.size() - 1) {
                urlBuilder.append("&");
            }
        }
        if (!TextUtils.isEmpty(urlBuilder)) {
            String sign = SignUtil.sign(context, urlBuilder.toString(), KID, INPUT_CHARSET);
            params.put(KEY_SIGN, sign);
        }

    }

    /**
     * Bound to this request, so parse results and failures are routed back to this instance.
     */
    private JsonTextHandler mResponseHandler = new BaseResponseHandler<T>() {

        @Override
        protected void onRequestSuccess(ResponseEntity<T> responseEntity) {
            mResponsePoster.execute(new SuccessDeliveryRunnable<T>(AbsPaymentRequest.this, responseEntity));
        }

        @Override
        protected void onRequestFail(RequestError2 error) {
            mResponsePoster.execute(new FailDeliveryRunnable<T>(AbsPaymentRequest.this, error));
        }

        @Override
        protected T parseResponse(JSONObject object) throws Exception {
            return AbsPaymentRequest.this.parseResponse(object);
        }

        // Dropping the callback makes any delivery already posted skip the callback.
        @Override
        public void onCancel() {
            super.onCancel();
            AbsPaymentRequest.this.mCallback = null;
        }
    };

    /**
     * Static, so setAPPId changes the appId of every request built afterwards; if it is empty the
     * package name is used.
     */
    private static String KID = "1.0.0";
    private static String APP_ID = "";

    public static void setAPPId(String appId) {
        APP_ID = appId;
    }

    protected String getKID() {
        return "";
    }

    public abstract T parseResponse(JSONObject object) throws Exception;

    protected boolean isGetMethod() {
        return false;
    }

    protected boolean shouldCheckUserID() {
        return false;
    }

    /**
     * Carries the request and the error to the main thread, where onFail runs.
     */
    private static final class FailDeliveryRunnable<T> implements Runnable {

        private AbsPaymentRequest<T> request;
        private RequestError2 error;

        public FailDeliveryRunnable(AbsPaymentRequest<T> request, RequestError2 error) {
            this.request = request;
            this.error = error;
        }

        @Override
        public void run() {
            request.onFail(error);
        }
    }

    private static final class SuccessDeliveryRunnable<T> implements Runnable {

        private AbsPaymentRequest<T> request;
        private BaseResponseHandler.ResponseEntity<T> responseEntity;

        public SuccessDeliveryRunnable(AbsPaymentRequest<T> request, BaseResponseHandler.ResponseEntity<T> responseEntity) {
            this.request = request;
            this.responseEntity = responseEntity;
        }

        @Override
        public void run() {
            request.onSuccess(responseEntity);
        }
    }

    /**
     * Both methods are called on the main thread.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T result);

        void onFail(BaseResponseHandler.FailureInfo t);
    }
}
