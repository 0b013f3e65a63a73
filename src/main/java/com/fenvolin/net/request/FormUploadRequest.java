/*
 * Builds a multipart POST request whose body is a MultipartBody plus the request's string
 * parameters, wrapped in a MultipartEntity that reports upload progress. getBody creates an empty
 * body if none was given, appends getParams() as string parts, and wraps the body in a new entity
 * carrying the current listener on each call. The content type follows the body, so set the
 * progress listener before getBody runs, because it is only copied onto the entity there.
 */
package com.fenvolin.net.request;

import android.content.Context;

import com.fenvolin.lib.analysis.net.form.IUploadProgressListener;
import com.fenvolin.lib.analysis.net.form.MultipartBody;
import com.fenvolin.lib.analysis.net.form.MultipartEntity;
import com.fenvolin.lib.analysis.net.form.StringPart;
import com.qualator.framework.annotation.Export;

import java.util.Map;

import org.apache.http.HttpEntity;

@Export
public class FormUploadRequest extends DefaultRequest {

    private MultipartBody                mBody              = null;
    private IUploadProgressListener      mUploadProgressListener;
    private boolean                      mParamsAdded       = false;

    public FormUploadRequest(Context context, String url, MultipartBody body) {
        super(context, Method.POST, url);

        this.mBody = body;
    }

    @Override
    public HttpEntity getBody() {
        if (null == mBody) {
            mBody = new MultipartBody();
        }
        Map<String, String> params = getParams();
        if (null != params && !mParamsAdded) {
            // Params are appended to mBody itself, so they are added only on the first call.
            mParamsAdded = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                mBody.addPart(new StringPart(entry.getKey(), entry.getValue()));
            }
        }
        MultipartEntity entity = new MultipartEntity(mBody);
        entity.setUploadProgressListener(mUploadProgressListener);
        return entity;
    }

    @Override
    public String getBodyContentType() {
        // mBody is null only when the constructor got null and getBody has not run yet, so the
        // parent's content type is used until then.
        return null == mBody ? super.getBodyContentType() : mBody.getContentType();
    }

    public void setUploadProgressListener(IUploadProgressListener listener) {
        this.mUploadProgressListener = listener;
    }

    @Override
    public String getUniqueCode() {
        // The sequence number as a decimal string, e.g. 42 gives "42", so each request gets its
        // own code.
        return getSequence() + "";
    }
}
