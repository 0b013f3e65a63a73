/*
 * Schedules one connection attempt per sorted address with growing delays and leaves the racing,
 * cancelling and failure counting to the base class. Concurrency comes from the server manager's
 * configured count, with a fallback of 5, and both result hooks are empty.
 */
package com.qualator.lib.connect.connection;

import android.content.Context;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * 复合连接方案
 * <p>
 * 1. 默认并发5个连接 <br/>
 * 2. 0秒,0秒,2秒,2秒 ,4秒对每个地址排序进行连接 <br/>
 * 3. 结束
 * </p>
 */
public class CompositeConnectionScheme extends AbsConnectionScheme {

    /**
     * Used only when the configured count comes back as 0.
     */
    private static final int DEFOULT_MAX_SIZE = 5;
    private static final int ADD_STEP = 2000;//毫秒
    /**
     * Cached result, where 0 means not yet resolved. It is first filled while the base constructor
     * runs, before this class's constructor body.
     */
    private int maxConcurrentSize;

    public CompositeConnectionScheme(Context context, ConnectionIncubator incubator, IAddressSort sortRule) {
        super(context, incubator, sortRule);
    }

    /**
     * 实际连接策略，子类实现
     */
    @Override
    public void connectionScheme() {
        List<ConnectionServerManager.ServerInfo> addressList = getAddressList();
        if (addressList == null || addressList.size() == 0) {
            logger.e("serverInfo list is null when connectionScheme");
            return;
        }
        try {
            Iterator<ConnectionServerManager.ServerInfo> iterator = addressList.iterator();
            // 根据多个服务地址，设置连接延时的扩展策略
            int repeatTime = 0;
            // Example with 7 addresses gives delays of 0, 0, 2000, 2000, 4000, 4000 and 4000 ms.
            // Case 4 and the default give the same delay, so every address past the fifth waits
            // 4000 ms.
            while (iterator.hasNext()) {
                ConnectionServerManager.ServerInfo address = iterator.next();
                switch (repeatTime) {
                    case 0:
                    case 1:
                        scheduleRequestConnect(address, 0);
                        break;
                    case 2:
                    case 3:
                        scheduleRequestConnect(address, ADD_STEP);
                        break;
                    case 4:
                        scheduleRequestConnect(address, ADD_STEP * 2);
                        break;
                    default:
                        scheduleRequestConnect(address, ADD_STEP * 2);
                        break;
                }
                repeatTime++;
            }
        } catch (ConcurrentModificationException e) {
            // If the list changes during iteration, the remaining addresses are not scheduled, but
            // batches already handed to the timer still run.
            logger.e("iterator server info error", e);
        }
    }

    /**
     * @return 并发连接数
     */
    @Override
    protected int maxConcurrentSize() {
        // Only a configured value of exactly 0 falls back to the default, and the result is
        // computed once and then reused.
        if (maxConcurrentSize == 0) {
            maxConcurrentSize = ConnectionServerManager.getInstance().getMaxConnectCount(mContext);
            if (maxConcurrentSize == 0) {
                maxConcurrentSize = DEFOULT_MAX_SIZE;
            }
        }
        logger.d("max concurrent connect size is :" + maxConcurrentSize);
        return maxConcurrentSize;
    }

    /**
     * 连接失败回调
     */
    @Override
    protected void onConnectFail() {
        //具体啥都不做
    }

    /**
     * 连接成功回调
     */
    @Override
    protected void onConnectSuccess() {
        //具体啥都不做
    }
}
