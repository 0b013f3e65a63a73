/*
 * Result of starting a live, with an end time and a success flag nested in data; data starts as an
 * empty object.
 */
package com.jalnelix.live.push.bean.result;

import java.io.Serializable;

/**
 * 开播
 */
public class StartLiveBean extends BaseLiveBean {


    public Data data = new Data();

    public static final class Data implements Serializable {

        public long endTime;

        /**
         * Defaults to false, so a missing flag reads as not successful.
         */
        public boolean isSuccess;

        @Override
        public String toString() {
            return "Data{" +
                    "endTime=" + endTime +
                    ", isSuccess=" + isSuccess +
                    '}';
        }
    }


    @Override
    public String toString() {
        return "StartLiveBean{" +
                "data=" + data +
                '}';
    }
}
