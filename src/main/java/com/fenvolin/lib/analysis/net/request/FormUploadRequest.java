/*
 * Sends params and a caller-supplied multipart body as method 1, building a fresh multipart entity
 * that carries the progress listener on each getBody call. Params become string parts once, and
 * the content type comes from the body when one exists.
 */
package com.fenvolin.lib.analysis.net.request;

import android.content.Context;

import com.fenvolin.lib.analysis.net.form.IUploadProgressListener;
import com.fenvolin.lib.analysis.net.form.MultipartBody;
import com.fenvolin.lib.analysis.net.form.MultipartEntity;
import com.fenvolin.lib.analysis.net.form.StringPart;
import com.fenvolin.lib.analysis.util.CommonUtil;

import java.util.Map;

import org.apache.http.HttpEntity;

public class FormUploadRequest extends DefaultRequest {

    private IUploadProgressListener mUploadProgressListener;

    /**
     * May be null from the constructor; getBody then creates an empty body.
     */
    private MultipartBody mBody = null;

    private boolean mParamsAdded = false;

    public FormUploadRequest(Context context, String url, MultipartBody body) {
        super(context, 1, url);
        mBody = body;
    }

    public HttpEntity getBody() {
        if (mBody == null) {
            // Parts are added to the stored body, so the params are added only on the first call.
            mBody = new MultipartBody();
        } 
        // 增加参数
        Map<String, String> params = getParams();
        if (params != null && !mParamsAdded) {
            mParamsAdded = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                mBody.addPart(new StringPart(entry.getKey(), entry.getValue()));
                CommonUtil.getDefaultLogger().d("log file " + entry.getKey() + " " + entry.getValue());
            }
        }
        
        MultipartEntity entity = new MultipartEntity(mBody);
        entity.setUploadProgressListener(mUploadProgressListener);
        return entity;
    }

    @Override
    public String getBodyContentType() {
        // Until getBody has run, a request built with a null body reports the form-urlencoded type
        // from DefaultRequest.
        return mBody != null ? mBody.getContentType() : super.getBodyContentType();
    }

    public void setUploadProgressListener(IUploadProgressListener listener) {
        mUploadProgressListener = listener;
    }

    @Override
    public String getUniqueCode() {
        // Each instance uses its own sequence number, so equals does not treat two uploads with
        // the same URL and params as the same request.
        return getSequence() + "";
    }
}
