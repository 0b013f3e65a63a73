/*
 * Base for requests whose reply is a JSON object, built and sent like the array variant but with
 * cancellation tracking. execute() keeps the RequestHandle, the internal handler has the subclass
 * parse the object, and results are posted to the main thread. There onSuccess or onFail deliver
 * only while a callback is set and the handle is present and not cancelled, and then clear the
 * handle, so one execute() yields at most one callback.
 */
package com.fenvolin.qualator.buyer.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.net.NetClient;
import com.fenvolin.net.RequestHandle;
import com.fenvolin.net.handler.HttpError;
import com.fenvolin.net.handler.ResponseHandler;
import com.fenvolin.net.request.NetResponse;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.network.NetworkHostConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 抽象的业务请求
 * @param <T>
 */
public abstract class AbstractBusinessJsonObjectRequest<T> {

    /**
     * Volatile because onCancel may null it from another thread; each delivery reads it once into
     * a local, so the null check and the call use the same value.
     */
    private volatile ResponseCallback<T> mCallback;

    /**
     * Set by execute() and reset to null after each delivery; a result that arrives while it is
     * null is dropped.
     */
    private RequestHandle handle;
    protected Map<String,String> mParams;
    private Map<String,String> mExtraParams;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final Executor mResponsePoster = new Executor() {
        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    public AbstractBusinessJsonObjectRequest(Map<String,String> params, ResponseCallback<T> callback){
        mParams = params;
        mCallback = callback;
    }

    public RequestHandle execute(){
		// Results are posted to the main looper, so when execute() runs on the main thread this
		// assignment happens before any posted result runs.
		handle = NetClient.execute(createRequest(), mResponseHandler);
		return handle;
    }

    private ResponseHandler mResponseHandler = new AbstractResponseJsonObjectCallback<T>() {
        @Override
        protected void onRequestSuccess(Header[] header,ResponseEntity<T> responseEntity) {
            mResponsePoster.execute(new SuccessDeliveryRunnable<T>(AbstractBusinessJsonObjectRequest.this, header, responseEntity));
        }

        @Override
        protected void onRequestFail(Header[] header,HttpError error) {
            mResponsePoster.execute(new FailDeliveryRunnable<T>(AbstractBusinessJsonObjectRequest.this,error));
        }
        @Override
        protected T parseResponse(JSONObject response) throws Exception {
            return AbstractBusinessJsonObjectRequest.this.parseResponse(response);
        }

        // Clearing the callback on cancel stops any later result from reaching the caller, and
        // getCallback then returns null.
        @Override
        public void onCancel() {
            super.onCancel();
            AbstractBusinessJsonObjectRequest.this.mCallback = null;
        }
    };

    protected void onFail(HttpError error) {
        ResponseCallback<T> callback = mCallback;
        // A result is passed on only with a callback present and a live, uncancelled handle; in
        // every case the handle is cleared afterwards.
        if(null != callback && null != handle && !handle.isCancelled()){
            AbstractResponseJsonObjectCallback.ErrorEntity errorEntity = new AbstractResponseJsonObjectCallback.ErrorEntity();
            errorEntity.error = error;
            errorEntity.originalReq = AbstractBusinessJsonObjectRequest.this;
            callback.onFail(errorEntity);
        }
        handle = null;
    }

    protected void onSuccess(Header[] header,AbstractResponseJsonObjectCallback.ResponseEntity<T> responseEntity) {
        ResponseCallback<T> callback = mCallback;
        if(null != callback && null != handle && !handle.isCancelled()){
            callback.onSuccess(responseEntity.response);
        }
        handle = null;
    }

    /**
     * Runs on the main thread through mResponsePoster and calls back into the owning request, so
     * the cancel and handle checks happen there.
     */
    private static final class SuccessDeliveryRunnable<T> implements Runnable {

        private AbstractBusinessJsonObjectRequest<T> request;
        private Header[] headers;
        private AbstractResponseJsonObjectCallback.ResponseEntity<T> responseEntity;

        public SuccessDeliveryRunnable(AbstractBusinessJsonObjectRequest<T> request, Header[] headers, AbstractResponseJsonObjectCallback.ResponseEntity<T> responseEntity) {
            super();
            this.request = request;
            this.headers = headers;
            this.responseEntity = responseEntity;
        }

        @Override
        public void run() {
            request.onSuccess(headers,responseEntity);
        }
    }

    private static final class FailDeliveryRunnable<T> implements Runnable {
        private AbstractBusinessJsonObjectRequest<T> request;
        private HttpError error;

        public FailDeliveryRunnable(AbstractBusinessJsonObjectRequest<T> request, HttpError error) {
            super();
            this.request = request;
            this.error = error;
        }

        @Override
        public void run() {
            request.onFail(error);
        }
    }

    /**
     * 未登录时是否需要附加临时的userID参数
     * @return 返回true将会验证USERID，否则则不验证
     */
    protected boolean shouldCheckUserID(){
        return false;
    }

    /**
     * 返回接入身份的KID
     * @return 返回KID
     */
    protected String getKID(){
        // Fixed value passed to setKID for every request unless a subclass overrides it.
        return "1.8.0";
    }

    public ResponseCallback<T> getCallback() {
        return mCallback;
    }

    /**
     * 构造KDEncryptHttpRequest
     * @return {@link KDEncryptHttpRequest}
     */
    private NetResponse createRequest(){
        // The subclass value is treated as a full URL: it is prefix-checked and parsed for its
        // host.
        String url = createRequestHost();
        WDRetryPolicy.URL retryPolicyURL = null;
        List<String> hostList = new ArrayList<>();
        try{
            //只有站内的请求才要重试, 备用IP配置请求不需要替换域名
            if(url.startsWith(NetworkHostConfig.HOST_PREFIX) && !TextUtils.equals(url, GetBackupIPCnfRequest.URL)){
                retryPolicyURL = new WDRetryPolicy.URL(url);
                String originHost = retryPolicyURL.getHost();
                String[] hosts = NetworkHostConfig.getHosts();
                String currentHost = NetworkHostConfig.getCurrentHost();
                if(hosts != null){
                    // Example: hosts [h1, h2], current h1, URL host u gives URL host h1 and list
                    // [u, h2]; only the first matching entry is swapped, and without a match the
                    // list is just the hosts.
                    int currentHostIndex = -1;
                    for(int i = 0; i < hosts.length; i++){
                        if(currentHostIndex == -1 && TextUtils.equals(hosts[i],currentHost)){
                            retryPolicyURL.setHost(currentHost);
                            hostList.add(originHost);//当前域名第一次尝试
                            currentHostIndex = i;
                        }else{
                            hostList.add(hosts[i]);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        WDRetryPolicy retryPolicy = new WDRetryPolicy(retryPolicyURL, hostList);
        // Built on a second createRequestHost() value; the host-swapped URL lives only in the
        // retry policy.
        KDEncryptHttpRequest request = new KDEncryptHttpRequest(AppUtil.getAppContext(),createRequestHost());
        request.setShouldEncrypt(shouldEncrypt());//由子类决定是否需要加密
        request.setKID(getKID());
        request.setRetryPolicy(retryPolicy);
        //构建参数
        if(mParams != null && mParams.size() > 0){
            request.addParams(mParams);
        }
        if(mExtraParams != null && mExtraParams.size() > 0){
            request.addExtraParams(mExtraParams);
        }
        //如果需要验证参数UserID,但是又不存在账号ID生成临时的StrID
        if(shouldCheckUserID()){
            // A generated userID is added only when shouldCheckUserID() is true and no account ID
            // is stored.
            if(TextUtils.isEmpty(AuthorityManager.getAccountID(AppUtil.getAppContext()))){
                request.addParam("userID",AuthorityManager.generateUUID(AppUtil.getAppContext()));
            }
        }
        return request;
    }

    /**
     * 子类决定返回的请求域名
     * @return
     */
    protected abstract String createRequestHost();

    /**
     * 子类统一去转换数据
     * @param response
     * @return
     */
    protected abstract T parseResponse(JSONObject response)  throws Exception;

    public boolean shouldEncrypt(){
        return true;
    }

    /**
     * Map is created on first use; a repeated key overwrites the earlier value.
     */
    public void addExtraParam(String key,String value){
        if(mExtraParams == null){
            mExtraParams = new HashMap<>();
        }
        mExtraParams.put(key, value);
    }

    public void addParam(String key,String value){
        if(mParams == null){
            mParams = new HashMap<>();
        }
        mParams.put(key, value);
    }
    /**
     * Keeps the caller's map itself, so later addParam calls write into it.
     */
    public void setParams(Map<String,String> params){
        mParams = params;
    }
    public void setExtraParams(Map<String,String> params){
        mExtraParams = params;
    }
    public static interface ResponseCallback<T>{
        void onSuccess(T response);
        void onFail(AbstractResponseJsonObjectCallback.ErrorEntity error);
    }
}
