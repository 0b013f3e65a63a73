// Stand-in gateway (the app's API gateway can't be had): an error status a handler answers with.
package standin.gateway;

/**
 * Ends a gateway call with a non-zero status: code, message and a description fit to show.
 */
public class ApiError extends Exception {
    public final int code;
    public final int subCode;
    public final String description;

    public ApiError(int code, String message, String description) {
        this(code, 0, message, description);
    }

    public ApiError(int code, int subCode, String message, String description) {
        super(message);
        this.code = code;
        this.subCode = subCode;
        this.description = description;
    }
}
