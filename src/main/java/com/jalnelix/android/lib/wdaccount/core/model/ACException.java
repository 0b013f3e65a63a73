package com.jalnelix.android.lib.wdaccount.core.model;

/**
 * A failed account request: the gateway's code, sub code, message and description, plus its data.
 */
public class ACException extends Exception {

    private int code;
    private int subCode;
    private String message;
    private String description;
    private Object data;
    private boolean remote;

    public ACException() {
    }

    public ACException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ACException(int code, String message, String description) {
        this(code, message);
        this.description = description;
    }

    public ACException(int code, int subCode, String message, String description, boolean remote) {
        this(code, message, description);
        this.subCode = subCode;
        this.remote = remote;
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

    public void setData(Object data) {
        this.data = data;
    }

    public boolean getRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    @Override
    public String toString() {
        return "ACException{code=" + code + ", subCode=" + subCode + ", message=" + message
                + ", description=" + description + ", remote=" + remote + "}";
    }
}
