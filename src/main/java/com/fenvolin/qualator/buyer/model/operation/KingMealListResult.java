/*
 * Serializable result that holds a KingMealThemeDetail and the server's time; each is reachable as
 * a public field or through a matching getter and setter.
 */
package com.fenvolin.qualator.buyer.model.operation;

import com.android.internal.util.Predicate;

import java.io.Serializable;

/**
 * @className KingMealListResult
 * @description 请求抽奖专辑的结果
 */
public class KingMealListResult implements Serializable {

    /**
     * Java serialization of this object fails at runtime unless the runtime class of a non-null
     * data is also Serializable.
     */
    public KingMealThemeDetail data;   // 专辑具体信息
    /**
     * Boxed Long, so it is null when unset and must be checked before unboxing.
     */
    public Long systemTime;    // 网络带过来的服务器的时间

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public KingMealThemeDetail getData() {
        return data;
    }

    public void setData(KingMealThemeDetail data) {
        this.data = data;
    }

    public Long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(Long systemTime) {
        this.systemTime = systemTime;
    }
}
