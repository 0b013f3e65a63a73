/*
 * Result of creating a live; data starts as an empty object, so until it is replaced the new id
 * reads 0 instead of null.
 */
package com.jalnelix.live.push.bean.result;

import java.io.Serializable;

/**
 * 创建直播
 */
public class CreateLiveBean extends BaseLiveBean {

    public CreateLiveData data = new CreateLiveData();

    public static final class CreateLiveData implements Serializable {


        public int id;

    }
}
