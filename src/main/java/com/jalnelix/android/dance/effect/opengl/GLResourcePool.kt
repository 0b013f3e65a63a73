/*
 * Tracks GL resources in allocated and keeps reusable ones newest-first in idle. Recycling and
 * deletion wait in a queue until a GPU fence shows that commands issued earlier have finished.
 * acquire, recycle and delete each advance that queue first, at most once per 16 ms, so queued
 * work only progresses while the pool is being called. A recycled resource enters idle when its
 * fence signals. If idle then holds more than maxPoolSize, the oldest entries are queued for
 * deletion behind a new fence. Fence calls use GLES 3.0, so every call needs a current context on
 * the calling thread.
 */
package com.jalnelix.android.dance.effect.opengl

import com.jalnelix.android.dance.util.Log
import java.util.ArrayDeque

/**
 * GL资源池通用组件，负责管理和复用GL资源
 * 使用fence机制确保在OpenGL操作完成后再回收资源
 */
class GLResourcePool<T : PoolResource>(
    private val deleteResource: (T) -> Unit,
    private val maxPoolSize: Int = 10
) {
    companion object {
        private const val TAG = "GLResourcePool"
        private const val FRAME_INTERVAL_MS = 16L // 一帧的时间间隔（约16.67ms）
        private const val FENCE_TIMEOUT_MS = 10000L // Fence超时时间

        private fun checkDebugger(): Boolean = android.os.Debug.isDebuggerConnected()
    }

    // 资源状态管理
    private val allocated = mutableListOf<T>()  // 已分配的资源（全量追踪）
    /**
     * Newest-first order: recycling adds at the front and capacity eviction removes from the back.
     */
    private val idle = ArrayDeque<T>()           // 空闲可复用的资源池

    // 延迟操作枚举
    enum class OperationType {
        RECYCLE,    // 加入idle，可复用
        DELETE      // 从allocated移除，销毁
    }

    // 带fence的延迟操作
    private data class PendingOperation<T>(
        val resource: T,
        val fence: Long,
        val operation: OperationType,
        val createTime: Long = System.currentTimeMillis()
    )
    /**
     * An entry stays here across passes until its fence signals, reports an error, or passes the
     * 10 s limit.
     */
    private val pendingOperations = mutableListOf<PendingOperation<T>>()

    // 上次处理时间
    private var lastCleanupTime = 0L

    /**
     * 获取资源（统一入口）
     * @param filter 可选过滤条件，null表示不过滤
     * @param create 创建新资源的工厂
     */
    fun acquire(
        filter: ((T) -> Boolean)? = null,
        create: () -> T
    ): T {
        // 在获取时检查pendingOperations
        processIfDue()

        // 从空闲池查找
        val resource = if (filter != null) {
            // With a filter, the most recently recycled matching resource is chosen. Without one,
            // the most recently recycled resource is chosen.
            idle.firstOrNull(filter)
        } else {
            idle.firstOrNull()
        }

        if (resource != null) {
            // The resource leaves idle but stays in allocated, where it remains tracked for later
            // recycle or delete.
            idle.remove(resource)
            resource.lastUsedTime = System.currentTimeMillis()
            
            return resource
        }

        // 空闲池没有，创建新的
        val newResource = create()
        newResource.lastUsedTime = System.currentTimeMillis()
        
        allocated.add(newResource)
        return newResource
    }


    /**
     * 创建延迟操作的公共方法
     * @return true 如果成功添加pending operation，false 如果资源不存在
     */
    private fun schedulePending(resource: T, operation: OperationType): Boolean {
        // Resources not in allocated are ignored, for example ones not created by acquire or
        // already deleted. No fence is created for them.
        if (!allocated.contains(resource)) {
            return false
        }
        
        // 创建fence同步对象
        val fence = android.opengl.GLES30.glFenceSync(android.opengl.GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0)
        
        val pending = PendingOperation(
            resource = resource,
            fence = fence,
            operation = operation
        )
        pendingOperations.add(pending)
                
        return true
    }

    /**
     * 回收对象（move to idle）
     * 资源不用了，放入复用池
     */
    fun recycle(resource: T) {
        processIfDue()
        
        schedulePending(resource, OperationType.RECYCLE)
    }


    /**
     * 彻底删除对象
     * 资源不想要了，从allocated移除
     */
    fun delete(resource: T) {
        
        processIfDue()
        
        // 从idle中移除（如果在）
        idle.remove(resource)
        
        schedulePending(resource, OperationType.DELETE)
    }


    /**
     * 检查是否应该处理（距离上次处理超过一帧）
     */
    private fun processIfDue() {
        val now = System.currentTimeMillis()
        // lastCleanupTime starts at 0, so the first call always processes. Later calls within 16
        // ms of the last pass skip processing.
        if (now - lastCleanupTime > FRAME_INTERVAL_MS) {
            processPendingOperations()
            lastCleanupTime = now
        }
    }

    /**
     * 处理pendingOperations
     * 推进带fence的延迟操作队列
     */
    private fun processPendingOperations() {
      

        // Holds resources evicted from idle. They are scheduled for DELETE after the loop because
        // adding to pendingOperations during iteration would make this iterator throw
        // ConcurrentModificationException.
        val toMoveBackToIdle = mutableListOf<T>()  // 收集超出容量、需要删除的资源
        val iterator = pendingOperations.iterator()

        while (iterator.hasNext()) {
            val pending = iterator.next()

            // 检查fence状态
            val status = android.opengl.GLES30.glClientWaitSync(
                pending.fence,
                0,  // 不等待（只检查状态）
                0L  // 超时时间
            )

            val shouldExecute = when (status) {
                android.opengl.GLES30.GL_ALREADY_SIGNALED,
                android.opengl.GLES30.GL_CONDITION_SATISFIED -> {
                    // fence完成，可以执行操作
                    true
                }
                // An unsignaled fence is forced through after 10 s unless a debugger is attached.
                // For example, an entry created at 0 ms and still unsignaled at 10001 ms is
                // executed. With a debugger attached it keeps waiting.
                android.opengl.GLES30.GL_TIMEOUT_EXPIRED -> {
                    // fence未完成，检查是否超时
                    if (checkDebugger()) {
                        // 调试模式：不强制执行，继续等待
                        false
                    } else {
                        // 发布模式：检查是否超过10秒
                        val elapsed = System.currentTimeMillis() - pending.createTime
                        if (elapsed > FENCE_TIMEOUT_MS) {
                            // 超时10秒，强制执行
                            true
                        } else {
                            // 未超时，继续等待
                            false
                        }
                    }
                }
                else -> {
                    // 等待失败或其他状态，立即执行（避免泄漏）
                    Log.error(TAG, "glClientWaitSync failed with result: 0x${status.toString(16)}, forcing execution for ${pending.operation}")
                    // Any other result, such as GL_WAIT_FAILED, executes at once so the entry
                    // cannot stay queued forever.
                    true
                }
            }

            if (shouldExecute) {
                // 根据操作类型执行
                when (pending.operation) {
                    OperationType.RECYCLE -> {
                        // 放入idle
                        pending.resource.lastUsedTime = System.currentTimeMillis()
                        idle.addFirst(pending.resource)

                        // 检查容量限制
                        if (idle.size > maxPoolSize) {
                            // 收集超出容量的数量
                            val excessCount = idle.size - maxPoolSize
                            repeat(excessCount) {
                                val evicted = idle.removeLast()
                                toMoveBackToIdle.add(evicted)
                            }
                        }
                    }
                    OperationType.DELETE -> {
                        // 删除资源
                        deleteResourceSafely(pending.resource)
                        allocated.remove(pending.resource)
                        Log.debug(TAG, "NodeResource deleted: ${pending.resource}")
                    }
                }

                // 删除fence并移除queued记录
                android.opengl.GLES30.glDeleteSync(pending.fence)
                iterator.remove()
            }
        }

        // 将收集的资源重新加入队列（标记为DELETE）
        for (evicted in toMoveBackToIdle) {
            schedulePending(evicted, OperationType.DELETE)
        }
    }

    /**
     * 安全删除资源（捕获异常避免崩溃）
     */
    private fun deleteResourceSafely(resource: T) {
        try {
            deleteResource(resource)
        } catch (e: Exception) {
            Log.error(TAG, "deleteResource failed", e)
        }
    }

    /**
     * 释放所有资源（遍历所有OpenGL对象）
     */
    fun releaseAll() {
        // 遍历allocated列表，删除所有OpenGL对象
        for (resource in allocated) {
            // Objects are deleted immediately, without waiting on any fence.
            deleteResourceSafely(resource)
        }
        // 遍历pendingOperations，删除所有OpenGL对象和fence
        for (pending in pendingOperations) {
            deleteResourceSafely(pending.resource)
            // A zero fence means glFenceSync returned no sync object, so there is nothing to
            // delete.
            pending.fence.takeIf { it != 0L }?.let { fence ->
                android.opengl.GLES30.glDeleteSync(fence)
            }
        }
        allocated.clear()
        idle.clear()
        pendingOperations.clear()
    }

    /**
     * 获取池状态描述（用于日志调试）
     */
    fun describe(): String {
        // Counts queued entries by type; executed entries have already left the queue and are not
        // counted.
        val recyclingCount = pendingOperations.count { it.operation == OperationType.RECYCLE }
        val deletingCount = pendingOperations.count { it.operation == OperationType.DELETE }
        return "GLResourcePool(allocated=${allocated.size}, idle=${idle.size}, pendingRecycle=$recyclingCount, pendingDelete=$deletingCount)"
    }
}
