package com.jalnelix.android.lib.protocol.thor;

/**
 * The "status" part of a gateway answer: code (0 is success), sub code, message, a description
 * fit to show, optional data and the trace id of the call.
 */
public class ThorStatus {
    private int code;
    private int subCode;
    private String message;
    private String description;
    private Object data;
    private String traceId;

    public ThorStatus() {
    }

    public ThorStatus(ThorCode thorCode) {
        this.code = thorCode.getCode();
        this.subCode = thorCode.getSubCode();
        this.message = thorCode.getMessage();
        this.description = thorCode.getDescription();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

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

    public void setData(Object data) {
        this.data = data;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public boolean isSuccess() {
        return code == ThorCode.SUCCESS.getCode();
    }

    @Override
    public String toString() {
        return "ThorStatus{code=" + code + ", subCode=" + subCode + ", message='" + message
                + "', description='" + description + "', data=" + data + ", traceId='" + traceId + "'}";
    }
}
