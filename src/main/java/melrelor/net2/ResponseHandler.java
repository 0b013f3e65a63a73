/*
 * Defines the callbacks a request handler receives. parseResponse turns the body stream into a T,
 * checking the RequestHandle for cancellation, and onSuccess or onFailure then receive that T.
 * Lifecycle hooks default to no-ops, and each handler holds a DefaultRedirectHandler for redirect
 * responses.
 */
package melrelor.net2;

import com.fenvolin.payment.net.NetUtils;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.net.excepiton.RequestError;

import melrelor.request.Request2;

import java.io.InputStream;

public abstract  class ResponseHandler<T> {



    protected void onProgress(final int bytesWritten){}

    /**
     * The value is passed through unchanged; BinaryResponseHandler sends a percentage here.
     * onProgress is called from the Runnable posted via NetUtils.post, not directly.
     */
    public void publishProgress(final int bytesWritten)
    {
        NetUtils.post(new Runnable() {
            @Override
            public void run() {
                ResponseHandler.this.onProgress(bytesWritten);

            }
        });
    }
    public abstract void onCancel();

    public abstract void onSuccess(Request2 request, int statusCode, T body);

    public abstract void onFailure(Request2 request, int statusCode, T body, Throwable error);
    public abstract  T parseResponse(Request2 request,InputStream input,int contentLength,RequestHandle handle)  throws  Exception;


    public void onStart() {}


    public void onFinish() {}


    public void onRetry(RequestError retryNo) {}

    private RedirectHandler mRedirectHandler = new DefaultRedirectHandler();

    public RedirectHandler getRedirectHandler() {
        return mRedirectHandler;
    }
}
