package melrelor.net2;

import melrelor.request.Request2;

import java.io.UnsupportedEncodingException;

/**
 * Decodes the buffered body bytes with the configured charset and forwards them to the String
 * callbacks.
 */
public abstract class BaseTextResponseHandler extends BinaryResponseHandler {

    protected final static String DEFAULT_CHARSET = "UTF-8";
    private String mCharset;
    /**
     * Creates a new text response handler with default charset "UTF-8"
     */
    public BaseTextResponseHandler() {
        this(DEFAULT_CHARSET);
    }

    /**
     * Creates a new text response handler with given string charset.
     *
     * @param charset charset to be used for decoding content bytes into String.
     */
    public BaseTextResponseHandler(String charset) {
        super();
        this.mCharset = charset;
    }

    /**
     * Returns charset used for decoding response content.
     *
     * @return string with charset
     */
    public String getCharset() {
        return mCharset;
    }

    /**
     * Final so subclasses only ever see text. A null body arrives as a null string.
     */
    @Override
    public final void onSuccess(Request2 request, int statusCode, byte[] binaryData) {
        onSuccess(request, statusCode, getResponseString(binaryData, mCharset));
    }

    @Override
    public final void onFailure(Request2 request,int statusCode, byte[] binaryData, Throwable error) {
        // Failures are decoded the same way. The string may be null when there was no body or the
        // charset is unsupported.
        onFailure(request, statusCode, getResponseString(binaryData, mCharset), error);
    }

    /**
     * Attempts to decode response bytes as string of set encoding
     *
     * @param charset charset to create string with
     * @param stringBytes response bytes
     * @return String of set encoding or null
     */
    private String getResponseString(byte[] stringBytes, String charset) {
        try {
            // A null body stays null. An unsupported charset name is logged and also yields null,
            // so callers cannot tell the two apart.
            return (stringBytes == null) ? null : new String(stringBytes, charset);

        } catch (UnsupportedEncodingException e) {
            logger.e( "Encoding response into string failed");
            return null;
        }
    }


    /**
     * Fired when a request returns successfully
     *
     * @param statusCode the status code of the response
     * @param responseString the resulting string response body
     */
    public abstract void onSuccess(Request2 request,int statusCode, String responseString);


    /**
     * Fired when a request fails and needs to be handled, override to implement
     *
     * @param statusCode the status code of the response
     * @param responseString the response string, can be null
     * @param error the underlying cause of the failure
     */
    public void onFailure(Request2 request,int statusCode, String responseString, Throwable error) {
    }
}
