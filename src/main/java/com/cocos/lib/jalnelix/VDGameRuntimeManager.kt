/*
 * Arbitrates a single game runtime between owner objects, compared by identity. It keeps a
 * per-owner state map plus weak references to at most one active owner and one paused owner. An
 * owner acquires the runtime, pauses it when the active owner stops, and ends with release or
 * destroy. releasePausedOwnerForNewGame evicts a paused owner so that a different owner can
 * acquire the runtime. Every method is synchronized on the object.
 */
package com.cocos.lib.jalnelix

import java.lang.ref.WeakReference
import java.util.IdentityHashMap

/**
 * 宿主运行时所有权仲裁器。
 *
 * 记录哪个 owner 拥有当前游戏运行时。
 */
object VDGameRuntimeManager {

    enum class RuntimeState {
        NO_RUNTIME,
        ACTIVE,
        PAUSED_OWNING,
        RELEASED,
        DESTROYED
    }

    /**
     * The map compares keys by reference and holds owners strongly until destroy or resetForTest
     * removes them.
     */
    private val states = IdentityHashMap<Any, RuntimeState>()
    private var activeOwner: WeakReference<Any>? = null
    private var pausedOwner: WeakReference<Any>? = null

    @Synchronized
    /**
     * owner 获得运行时所有权。
     *
     * 若运行时已被其他 owner 激活或暂停持有，返回 false。
     */
    fun acquire(owner: Any): Boolean {
        val currentActive = activeOwner?.get()
        // Example: with A active, acquire(B) returns false. With A paused instead, the next check
        // also returns false. acquire(A) succeeds in both cases.
        if (currentActive != null && currentActive !== owner) return false
        val currentPaused = pausedOwner?.get()
        if (currentPaused != null && currentPaused !== owner) return false
        states[owner] = RuntimeState.ACTIVE
        activeOwner = WeakReference(owner)
        if (currentPaused === owner) {
            pausedOwner = null
        }
        return true
    }

    @Synchronized
    fun pauseOwner(owner: Any) {
        // Only the current active owner can pause. Any other call does nothing.
        if (activeOwner?.get() !== owner) return
        activeOwner = null
        pausedOwner = WeakReference(owner)
        states[owner] = RuntimeState.PAUSED_OWNING
    }

    @Synchronized
    fun releasePausedOwnerForNewGame(): Boolean {
        // Returns false when there is no paused owner or it has been collected.
        val paused = pausedOwner?.get() ?: return false
        if (paused is VDGameActivity) {
            paused.releaseRuntimeForNewGame()
        }
        pausedOwner = null
        // Marking the evicted owner RELEASED makes needsRuntimeRecreate return true for it later.
        states[paused] = RuntimeState.RELEASED
        return true
    }

    @Synchronized
    fun release(owner: Any) {
        val currentActive = activeOwner?.get()
        if (currentActive === owner) {
            activeOwner = null
        }
        if (pausedOwner?.get() === owner) {
            pausedOwner = null
        }
        // The owner's state becomes RELEASED even if it was neither active nor paused.
        states[owner] = RuntimeState.RELEASED
    }

    @Synchronized
    fun destroy(owner: Any) {
        if (activeOwner?.get() === owner) {
            activeOwner = null
        }
        if (pausedOwner?.get() === owner) {
            pausedOwner = null
        }
        // After removal, stateOf reports NO_RUNTIME, so needsRuntimeRecreate also returns true for
        // this owner.
        states.remove(owner)
    }

    @Synchronized
    fun needsRuntimeRecreate(owner: Any): Boolean {
        return when (stateOf(owner)) {
            RuntimeState.RELEASED, RuntimeState.NO_RUNTIME -> true
            else -> false
        }
    }

    @Synchronized
    fun stateOf(owner: Any): RuntimeState {
        return states[owner] ?: RuntimeState.NO_RUNTIME
    }

    @Synchronized
    fun isActiveOwner(owner: Any): Boolean {
        return activeOwner?.get() === owner
    }

    @Synchronized
    fun hasPausedOwner(): Boolean {
        return pausedOwner?.get() != null
    }

    @Synchronized
    fun resetForTest() {
        states.clear()
        activeOwner = null
        pausedOwner = null
    }
}
