/*
 * Base for business API calls: a subclass supplies the URL and the parser, callers add params and
 * call execute, and the result is delivered by filling and sending an optional Message. execute
 * builds a KDEncryptHttpRequest with a host-failover retry policy. It then hands the request to
 * NetClient with a handler that parses through parseResponse and reports through onSuccess or
 * onFail.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.NetClient;
import com.fenvolin.net.RequestHandle;
import com.fenvolin.net.handler.HttpError;
import com.fenvolin.net.handler.ResponseHandler;
import com.fenvolin.net.request.NetResponse;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.network.NetworkHostConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public abstract class AbsBusinessRequest{

	public static final int ACTION_SUCCESS = 1;
	public static final int ACTION_FAIL = 2;
	protected static final Logger logger = LogUtil.getLogger();

	protected Map<String, String> mParams;
	private Map<String,String> mExtraParams;
	private Context mContext;
	private Message mMessage;

	public AbsBusinessRequest(Context context){
		this(context,(Map<String, String>)null);
	}
	public AbsBusinessRequest(Context context,Message message){
		this(context,null,message);
	}
	public AbsBusinessRequest(Context context,Map<String,String> params){
		this(context,params,null);
	}
	public AbsBusinessRequest(Context context,Map<String,String> params,Message message){
		mContext = context;
		mParams = params;
		mMessage = message;
	}

	protected abstract String createRequestHost();

	protected abstract Object parseResponse(Object jsonOjb) throws Exception;

	/**
	 * Params must be added before this call, since they are read while the request is built.
	 */
	public RequestHandle execute(){
		NetResponse request = createRequest();
		return NetClient.send(request, mResponseHandler);
	}

	protected boolean shouldCheckUserID(){
		return false;
	}

	protected String getKID(){
		return "1.8.0";
	}

	private NetResponse createRequest(){
		String requestURL = this.createRequestHost();

		List<String> fallbackHosts = new ArrayList<String>();
		WDRetryPolicy.URL primaryURL = null;
		try {
			// URLs outside the configured host prefix, and the backup-IP config request itself,
			// get no primary URL and so no host failover.
			if(!requestURL.startsWith(NetworkHostConfig.HOST_PREFIX) || TextUtils.equals(requestURL,GetBackupIPCnfRequest.URL)){
				primaryURL = null;
			}else{
				primaryURL = new WDRetryPolicy.URL(requestURL);
				String primaryHost = primaryURL.getHost();

				String[] backupHosts = NetworkHostConfig.getBackupHosts();
				String currentHost = NetworkHostConfig.getCurrentHost();

				if(null != backupHosts){
					boolean hasFoud = false;
					// The first backup equal to the current host trades places with the original.
					// E.g. primary host A, backups [B,C,D] and current C give primary C with
					// fallbacks [B,A,D]. If current matches none, the primary stays A with
					// fallbacks [B,C,D].
					for(int i=0;i<backupHosts.length;i++){
						if(!hasFoud && TextUtils.equals(backupHosts[i],currentHost)){
							hasFoud = true;
							primaryURL.setHost(currentHost);
							fallbackHosts.add(primaryHost);
						}else{
							fallbackHosts.add(backupHosts[i]);
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure while parsing hosts is printed, and the policy is built from whatever was
			// set by then.
			e.printStackTrace();
		}

		WDRetryPolicy retryPolicy = new WDRetryPolicy(primaryURL, fallbackHosts);
		// The request URL comes from a second createRequestHost call, not from the failover
		// parsing above.
		KDEncryptHttpRequest request = new KDEncryptHttpRequest(mContext,this.createRequestHost());
		request.setShouldEncrypt(shouldEncry());
		request.setKID(getKID());
		request.setRetryPolicy(retryPolicy);
		request.setIsBackgroudRequest(isBackgroundTask());
		if(mParams != null && mParams.size() > 0){
			request.addParams(mParams);
		}

		if(mExtraParams != null && mExtraParams.size() > 0){
			request.addExtraParams(mExtraParams);
		}

		//非必需接口，可以不登录
		if(shouldCheckUserID() && TextUtils.isEmpty(AuthorityManager.getAccountID(AppUtil.getAppContext()))){
			request.addParam("userID", AuthorityManager.generateUUID(mContext));
		}
		// The context is dropped once the request exists, so a second execute on this instance
		// would build with a null context.
		mContext = null;
		return request;
	}

	public boolean shouldEncry() {
		return true;
	}

	public void addExtraParam(String key, String value){
		if (mExtraParams == null){
			mExtraParams = new HashMap<String, String>();
		}
		mExtraParams.put(key, value);
	}

	public void addParam(String key, String value){
		if (mParams == null){
			mParams = new HashMap<String, String>();
		}
		mParams.put(key, value);
	}

	public void setParams(Map<String, String> params){
		this.mParams = params;
	}

	/**
	 * Forwards the handler's parse and result hooks to this request, so overriding onSuccess or
	 * onFail in a subclass changes what is delivered.
	 */
	private ResponseHandler mResponseHandler = new AbsBusinessResponseHandler() {

		@Override
		protected void onRequestSuccess(Header[] headers,Object response){
			AbsBusinessRequest.this.onSuccess(headers,response);
		}

		@Override
		protected void onRequestFail(Header[] headers,HttpError error){
			AbsBusinessRequest.this.onFail(error);
		}

		@Override
		protected Object parseResponse(Object jsonObj) throws Exception {
			return AbsBusinessRequest.this.parseResponse(jsonObj);
		};
	};

	public void onFail(HttpError error){
		this.sendResponseMessage(ACTION_FAIL, error);
	}

	public void onSuccess(Header[] headers,Object response){
		this.sendResponseMessage(ACTION_SUCCESS, response);
	}

	public boolean isBackgroundTask(){
		return false;
	}

	/**
	 * Without a Message nothing is delivered. On success obj is the ResponseEntity built by the
	 * handler, and on failure it is the HttpError. A Message can be sent only once, so each
	 * Message serves one execute.
	 */
	private void sendResponseMessage(int action, Object responseObjO) {
		if(mMessage != null) {
			mMessage.arg1 = action;
			mMessage.obj = responseObjO;
			mMessage.sendToTarget();
		}
	}

}
