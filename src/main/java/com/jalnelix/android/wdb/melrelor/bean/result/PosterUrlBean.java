package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class PosterUrlBean implements Serializable {
    private boolean completed;
    private Data data;

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** The poster job's answer: whether it succeeded and the long image it made. */
    public static class Data implements Serializable {
        private boolean success;
        private String longImg;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getLongImg() {
            return longImg;
        }

        public void setLongImg(String longImg) {
            this.longImg = longImg;
        }
    }
}
