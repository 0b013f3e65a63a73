package com.jalnelix.android.lib.protocol.thor;

/**
 * A successful gateway answer: its status and its result converted to the asked type.
 */
public class ThorResult<T> {
    private ThorStatus status;
    private T result;

    public ThorStatus getStatus() {
        return status;
    }

    public void setStatus(ThorStatus status) {
        this.status = status;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ThorResult{status=" + status + ", result=" + result + "}";
    }
}
