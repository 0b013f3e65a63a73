package com.jalnelix.android.lib.protocol.thor;

/**
 * A failed gateway call: either the gateway answered with a non-zero status (remote), or the call
 * failed on this device (network, HTTP status, parsing), with the code telling which.
 */
public class ThorException extends Exception {
    private int code;
    private final int subCode;
    private String message;
    private String description;
    private final Object data;
    private final String traceId;
    private final boolean remote;

    public ThorException(ThorCode thorCode) {
        this(thorCode, null);
    }

    public ThorException(ThorCode thorCode, Throwable cause) {
        super(thorCode.getMessage(), cause);
        this.code = thorCode.getCode();
        this.subCode = thorCode.getSubCode();
        this.message = cause != null && cause.getMessage() != null
                ? thorCode.getMessage() + ": " + cause.getMessage() : thorCode.getMessage();
        this.description = thorCode.getDescription();
        this.data = null;
        this.traceId = null;
        this.remote = false;
    }

    /**
     * The gateway's own error status.
     */
    public ThorException(ThorStatus status) {
        super(status.getMessage());
        this.code = status.getCode();
        this.subCode = status.getSubCode();
        this.message = status.getMessage();
        this.description = status.getDescription();
        this.data = status.getData();
        this.traceId = status.getTraceId();
        this.remote = true;
    }

    public int getCode() {
        return code;
    }

    /**
     * Pages may restate an error before showing it, e.g. with their own code and text.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * True when the error status came from the gateway, false when the call failed here.
     */
    public boolean getRemote() {
        return remote;
    }

    public boolean isNetworkError() {
        return !remote && ThorCode.isNetworkError(code);
    }

    public ThorStatus getStatus() {
        ThorStatus status = new ThorStatus();
        status.setCode(code);
        status.setSubCode(subCode);
        status.setMessage(message);
        status.setDescription(description);
        status.setData(data);
        status.setTraceId(traceId);
        return status;
    }

    @Override
    public String toString() {
        return "ThorException{code=" + code + ", subCode=" + subCode + ", message='" + message
                + "', description='" + description + "', remote=" + remote + "}";
    }
}
