package com.jalnelix.vap.android;

import java.io.Serializable;

/**
 * The status of a gateway answer as the older (vap) callbacks get it: code (0 is success), sub
 * code, message, and a description fit to show.
 */
public class Status implements Serializable {
    private int code;
    private int subCode;
    private String message;
    private String description;

    public Status() {
    }

    public Status(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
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

    @Override
    public String toString() {
        return "Status{code=" + code + ", subCode=" + subCode + ", message='" + message
                + "', description='" + description + "'}";
    }
}
