/*
 * Base for requests whose reply is a JSON array. execute() builds a KDEncryptHttpRequest from the
 * subclass URL, the params and a host retry list, and hands it to NetClient with an internal
 * response handler. That handler has the subclass parse the array, then posts success or failure
 * to the main thread through a shared executor, where onSuccess or onFail reach the
 * ResponseCallback. Subclasses supply createRequestHost and parseResponse.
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
import org.json.JSONArray;

/**
 * 抽象的业务请求(针对JSONArray格式返回数据)
 * @param <T>
 */
public abstract class AbstractBusinessJsonArrayRequest<T> {

    /**
     * Set once in the constructor and may be null, in which case parsed results and errors are
     * dropped without notice.
     */
    private final ResponseCallback<T> mCallback;
    protected Map<String,String> mParams;
    private Map<String,String> mExtraParams;
    /**
     * Shared by all instances and bound to the main looper, so every delivery runs on the UI
     * thread whatever thread the network library calls back on.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final Executor mResponsePoster = new Executor() {
        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    public AbstractBusinessJsonArrayRequest(Map<String,String> params,ResponseCallback<T> callback){
        mParams = params;
        mCallback = callback;
    }

    /**
     * 执行此次请求
     * @return
     */
    public RequestHandle execute(){
        // Each call builds a new request from the current params, so params added before this call
        // are sent; the returned handle is not kept here.
        return NetClient.execute(createRequest(), mResponseHandler);
    }

    /**
     * Parsing runs inside this handler before anything is posted, on the thread the network
     * library uses; only the delivery of the result moves to the main thread.
     */
    private ResponseHandler mResponseHandler = new AbstractResponseJsonArrayCallback<T>() {
        @Override
        protected void onRequestSuccess(Header[] header,ResponseEntity<T> responseEntity) {
            mResponsePoster.execute(new SuccessDeliveryRunnable<T>(AbstractBusinessJsonArrayRequest.this, header, responseEntity));
        }

        @Override
        protected void onRequestFail(Header[] header,HttpError error) {
            mResponsePoster.execute(new FailDeliveryRunnable<T>(AbstractBusinessJsonArrayRequest.this, error));
        }

        @Override
        protected T parseResponse(JSONArray response) throws Exception {
            return AbstractBusinessJsonArrayRequest.this.parseResponse(response);
        }
    };

    /**
     * Wraps the error together with this request as originalReq, so the callback can reach the
     * request that failed.
     */
    protected void onFail(HttpError error) {
        if(mCallback != null){
            AbstractResponseJsonArrayCallback.ErrorEntity errorEntity = new AbstractResponseJsonArrayCallback.ErrorEntity();
            errorEntity.error = error;
            errorEntity.originalReq = AbstractBusinessJsonArrayRequest.this;
            mCallback.onFail(errorEntity);
        }
    }

    /**
     * Only the parsed object reaches the callback; the headers and the path value in the entity
     * are not passed on.
     */
    protected void onSuccess(Header[] header,AbstractResponseJsonArrayCallback.ResponseEntity<T> responseEntity) {
        if(mCallback != null){
            mCallback.onSuccess(responseEntity.response);
        }
    }

    private static final class SuccessDeliveryRunnable<T> implements Runnable {

        private AbstractBusinessJsonArrayRequest<T> request;
        private Header[] headers;
        private AbstractResponseJsonArrayCallback.ResponseEntity<T> responseEntity;

        public SuccessDeliveryRunnable(AbstractBusinessJsonArrayRequest<T> request,Header[] headers, AbstractResponseJsonArrayCallback.ResponseEntity<T> responseEntity) {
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
        private AbstractBusinessJsonArrayRequest<T> request;
        private HttpError error;

        public FailDeliveryRunnable(AbstractBusinessJsonArrayRequest<T> request, HttpError error) {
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
        // Default false; when a subclass returns true, createRequest adds a generated userID
        // whenever no account ID is stored.
        return false;
    }

    /**
     * 返回接入身份的KID
     * @return 返回KID
     */
    protected String getKID(){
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
        // The subclass value is treated as a full URL here: it is checked against HOST_PREFIX and
        // parsed for its host.
        String url = createRequestHost();
        WDRetryPolicy.URL retryPolicyURL = null;
        List<String> hostList = new ArrayList<>();
        try{
            //只有站内的请求才要重试
            if(url.startsWith(NetworkHostConfig.HOST_PREFIX) && !TextUtils.equals(url, GetBackupIPCnfRequest.URL)){
                retryPolicyURL = new WDRetryPolicy.URL(url);
                String originHost = retryPolicyURL.getHost();
                String[] hosts = NetworkHostConfig.getHosts();
                String currentHost = NetworkHostConfig.getCurrentHost();
                if(hosts != null){
                    // Only the first host equal to the current host is swapped: the URL is pointed
                    // at the current host and the URL's own host takes that slot. Example: hosts
                    // [a, b, c], current b, URL host o gives URL host b and list [a, o, c]; with
                    // no match the list is [a, b, c].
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
        // The request gets a second createRequestHost() value, not the host-swapped URL; the
        // swapped URL is held only by the retry policy.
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
            // A generated ID is sent as userID only when no account ID is stored; a logged-in user
            // gets none from here.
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
    protected abstract T parseResponse(JSONArray response)  throws Exception;

    public boolean shouldEncrypt(){
        return true;
    }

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
     * Stores the given map itself, so later addParam calls write into the caller's map.
     */
    public void setParams(Map<String,String> params){
        mParams = params;
    }

    public void setExtraParams(Map<String,String> params){
        mExtraParams = params;
    }

    public static interface ResponseCallback<T>{
        void onSuccess(T response);
        void onFail(AbstractResponseJsonArrayCallback.ErrorEntity error);
    }
}
