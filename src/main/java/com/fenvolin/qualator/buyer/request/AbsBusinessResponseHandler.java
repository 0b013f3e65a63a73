/*
 * Adapts ResponseCallback to a parse-then-deliver flow. Both success overloads run parseResponse,
 * wrap a non-null result and the response's "path" header in a ResponseEntity and call
 * onRequestSuccess. A null result, a parse exception and a network failure all end in
 * onRequestFail and are then logged.
 */
package com.fenvolin.qualator.buyer.request;

import android.text.TextUtils;

import com.fenvolin.net.handler.HttpError;
import com.fenvolin.net.handler.ResponseCallback;
import com.fenvolin.net.request.NetResponse;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsBusinessResponseHandler extends ResponseCallback {

	@Override
	public final void onFailure(NetResponse request,Header[] headers,HttpError error) {
		sendRequestFail(request,headers,error);
	}

	@Override
	public final void onSuccess(NetResponse request,Header[] headers,JSONArray response) {
		try {
			Object mooWDResponseObj = this.parseResponse(response);
			if(mooWDResponseObj != null){
				ResponseEntity responseEntity = new ResponseEntity();
				responseEntity.response = mooWDResponseObj;
				String path = getPath(headers);
				if(!TextUtils.isEmpty(path)){
					responseEntity.path = path;
				}
				onRequestSuccess(headers,responseEntity);
			}else{
				// A null parse result counts as failure, carrying status 200 and the raw data in
				// the exception message.
				HttpError error = new HttpError(request,200,new RuntimeException("Request was successful, but parse the response data returned empty，data["+response.toString() + "]"));
				sendRequestFail(request,headers,error);
			}
		} catch (Exception e) {
			HttpError error = new HttpError(request,200,e);
			sendRequestFail(request,headers,error);
		}
	}

	@Override
	public final void onSuccess(NetResponse request,Header[] headers,JSONObject response) {
		try {
			Object mooWDResponseObj = this.parseResponse(response);
			if(mooWDResponseObj != null){
				ResponseEntity responseEntity = new ResponseEntity();
				responseEntity.response = mooWDResponseObj;
				String path = getPath(headers);
				if(!TextUtils.isEmpty(path)){
					responseEntity.path = path;
				}
				onRequestSuccess(headers,responseEntity);
			}else{
				HttpError error = new HttpError(request,200,new RuntimeException("Request was successful, but parse the response data returned empty，data["+response.toString() + "]"));
				sendRequestFail(request,headers,error);
			}
		} catch (Exception e) {
			HttpError error = new HttpError(request,200,e);
			sendRequestFail(request,headers,error);
		}
	}

	/**
	 * onRequestFail runs before logging, so a callback that throws skips the log.
	 */
	private void sendRequestFail(NetResponse request,Header[] headers,HttpError error){
		onRequestFail(headers,error);
		if(error != null){
			logger.e(error.toString());
		}
	}


	private String getPath(Header[] headers){
		return getHeaderValue(headers,"path");
	}

	/**
	 * Matches names case-insensitively and returns the first match. Returns null when headers are
	 * null or nothing matches, which leaves ResponseEntity.path null.
	 */
	private String getHeaderValue(Header[] headers,String headerName) {
		String headerValue = null;
		if(headers != null && !TextUtils.isEmpty(headerName)){
			for(int i=0;i<headers.length;i++){
				if (headers[i].getName().equalsIgnoreCase(headerName)) {
					headerValue = headers[i].getValue();
					break;
				}
			}
		}
		return headerValue;
	}

	protected abstract Object parseResponse(Object jsonObject) throws Exception;

	protected abstract void onRequestSuccess(Header[] headers,Object mooWDResponseObj);

	protected abstract void onRequestFail(Header[] headers,HttpError error);


	/**
	 * 请求返回数据实体
	 */
	public static class ResponseEntity {
		/**
		 * Value of the response "path" header; set only when it is non-empty.
		 */
		public String path;
		public Object response;

	}

}
