/*
 * Contract for work whose execution can be cancelled and checked, with a no-op implementation
 * whose cancel never succeeds and which never reports being cancelled.
 */
package com.fenvolin.weishop.network;

import com.qualator.framework.annotation.Export;

/**
 * 可取消的实体
 */
@Export
public interface CancelableEntity {
    
    /**
     * 取消执行
     */
    boolean cancel();
    
    /**
     * 是否已被取消执行
     */
    boolean isCancelled();


    /**
     * 一个空的CancelableEntity实现, 不执行任何取消操作
     */
    class NoOpCancelable implements CancelableEntity {
        @Override
        public boolean cancel() {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }
}
