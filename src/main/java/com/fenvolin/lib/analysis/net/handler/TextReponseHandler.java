/*
 * Turns the byte-array callbacks into string callbacks. The final byte[] overrides decode the body
 * with the configured charset, UTF-8 by default. They pass the text to onSuccess(String), which
 * subclasses must implement, or to the optional onFailure(String).
 */
package com.fenvolin.lib.analysis.net.handler;

import com.fenvolin.lib.analysis.net.request.IRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public abstract class TextReponseHandler extends DefaultResponseHandler {

    protected static final String DEFAULT_CHARSET = "UTF-8";
    private String mCharset;

    public TextReponseHandler() {
        this(DEFAULT_CHARSET);
    }

    /**
     * The charset name is not checked here; an unsupported name only shows up later as a null
     * response string.
     */
    public TextReponseHandler(String charset) {
        mCharset = charset;
    }

    public abstract void onSuccess(IRequest request, int statusCode, Header[] headers, String responseString);

    public void onFailure(IRequest request, int statusCode, Header[] headers, String responseString, Throwable error) {}

    public String getCharset() {
        return mCharset;
    }

    @Override
    public final void onSuccess(IRequest request, int statusCode, Header[] headers, byte[] responseData) {
        onSuccess(request, statusCode, headers, getResponseString(responseData, mCharset));
    }

    @Override
    public final void onFailure(IRequest request, int statusCode, Header[] headers, byte[] responseData, Throwable error) {
        onFailure(request, statusCode, headers, getResponseString(responseData, mCharset), error);
    }

    /**
     * Null bytes give null, and an unsupported charset is logged and also gives null, so the
     * string callbacks must accept null.
     */
    private String getResponseString(byte[] stringBytes, String charset) {
        String res = null;
        if (stringBytes != null) {
            try {
                res = new String(stringBytes, charset);
            } catch (UnsupportedEncodingException e) {
                logger.d("Encoding response into string failed");
            }
        }
        return res;
    }

}
