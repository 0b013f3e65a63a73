package com.jalnelix.android.dance.effect.opengl

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Debug
import com.jalnelix.android.dance.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Unified texture manager for allocating, pooling, and sharing OpenGL textures.
 *
 * Provides:
 * - Allocation and release of textures
 * - Pool-based reuse for normal textures
 * - Reference tracking with automatic cleanup
 * - Bitmap upload helpers
 *
 * All methods that interact with OpenGL must be called on the GL thread or
 * when the OpenGL context is current.
 */
class TextureManager {

    companion object {
        private const val TAG = "TextureManager"
        private const val GC_INTERVAL_MS = 500L
    }

    /** Pool of recyclable normal textures; the callback deletes textures dropped from the pool. */
    private val pool = GLResourcePool<GlTextureId>(
        { textureId ->
            GLES20.glDeleteTextures(1, intArrayOf(textureId.id), 0)
        },
        20
    )

    /** Maps texture IDs to their weak reference lists. */
    private val textureReferences = ConcurrentHashMap<GlTextureId, MutableList<WeakReference<TextureHandle>>>()

    /** Timestamp of last GC check. */
    private var lastCleanupTime = 0L

    // ==================== Allocation ====================

    /**
     * Obtains a texture handle for the given dimensions and type.
     *
     * For NORMAL textures: pool-first strategy. Tries to recycle a matching
     * texture from the pool before allocating new GL resources.
     *
     * For OES textures: always allocates fresh resources (no pooling).
     *
     * @param width texture width in pixels
     * @param height texture height in pixels
     * @param type texture type (NORMAL or OES)
     * @return a texture handle wrapping the GL resource
     */
    fun obtainTexture(width: Int, height: Int, type: TextureType = TextureType.NORMAL): TextureHandle {
        // Purging first can return textures of collected handles to the pool, so the acquire below
        // may reuse them instead of allocating.
        cleanupIfDue()
        val textureId = when (type) {
            TextureType.OES -> allocateTexture(type, width, height)
            TextureType.NORMAL -> {
                // A pooled texture is reused only on an exact width, height and type match, so a
                // 256x256 request never takes a 512x512 texture.
                pool.acquire(
                    { it.width == width && it.height == height && it.type == type },
                    { allocateTexture(type, width, height) }
                )
            }
        }
        return registerTexture(textureId)
    }

    /**
     * Creates a texture handle from a bitmap.
     *
     * @param bitmap source bitmap
     * @return a texture handle wrapping the uploaded texture
     */
    fun createTextureFromBitmap(bitmap: Bitmap): TextureHandle {
        val texture = obtainTexture(bitmap.width, bitmap.height, TextureType.NORMAL)
        try {
            uploadBitmap(bitmap, texture)
        } catch (e: Exception) {
            Log.error(TAG, "Failed to load bitmap into texture", e)
            // Releasing before rethrowing hands the just-obtained texture back to the pool instead
            // of leaving it tracked with no usable handle.
            texture.release()
            throw RuntimeException("Failed to load bitmap into texture", e)
        }
        return texture
    }

    /**
     * Uploads a bitmap to an existing texture.
     *
     * @param bitmap source bitmap
     * @param texture target texture handle
     */
    fun uploadBitmap(bitmap: Bitmap, texture: TextureHandle) {
        // texSubImage2D only writes into storage that already exists, and only NORMAL textures get
        // storage from allocateTexture.
        if (texture.type != TextureType.NORMAL) {
            throw IllegalArgumentException("Cannot upload bitmap to ${texture.type} texture, only NORMAL textures are supported")
        }
        // Sizes must match exactly because the storage was sized at allocation and a sub-image
        // upload cannot resize it.
        if (bitmap.width != texture.width || bitmap.height != texture.height) {
            throw IllegalArgumentException(
                "Bitmap size (${bitmap.width}x${bitmap.height}) doesn't match texture size (${texture.width}x${texture.height})"
            )
        }
        texture.checkValid("upload")
        try {
            runWithBoundTexture(texture.id, GLES20.GL_TEXTURE_2D) {
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap)
            }
        } catch (e: Exception) {
            Log.error(TAG, "Failed to upload bitmap to texture", e)
            throw RuntimeException("Failed to upload bitmap to texture", e)
        }
    }

    // ==================== Registration & Reference Counting ====================

    /**
     * Registers a texture ID with a new reference entry.
     *
     * @param textureId the GL texture resource to register
     * @return a new TextureHandle referencing the texture
     */
    private fun registerTexture(textureId: GlTextureId): TextureHandle {
        val texture = TextureHandle(textureId, this)

        // Registration holds the same lock as release and purge, so a handle is never added to a
        // list that is being emptied and deleted at the same time.
        synchronized(textureReferences) {
            var refs = textureReferences[textureId]
            if (refs == null) {
                refs = mutableListOf()
                val existing = textureReferences.putIfAbsent(textureId, refs)
                if (existing != null) {
                    refs = existing
                }
            }
            // Every handle gets its own weak entry, and shared handles append to the same list.
            refs.add(WeakReference(texture))
        }

        return texture
    }

    /**
     * Shares a texture handle, returning a new handle for the same GL resource.
     *
     * @param texture existing texture handle
     * @return a new handle that also references the same texture
     * @throws IllegalStateException if the original texture is released
     */
    fun shareTexture(texture: TextureHandle): TextureHandle {
        if (texture.isReleased) {
            throw IllegalStateException("Cannot share released texture: ${texture.id}")
        }
        // Reuses the same GlTextureId, so the GL texture is reclaimed only after every handle
        // sharing it is released or collected.
        return registerTexture(texture.textureId)
    }

    /**
     * Releases a texture handle. Removes its reference and reclaims
     * the GL resource if no references remain.
     *
     * @param texture the texture handle to release
     */
    fun releaseTexture(texture: TextureHandle) {
        cleanupIfDue()
        val textureId = texture.textureId

        synchronized(textureReferences) {
            val refs = textureReferences[textureId] ?: return
            // Drops this handle and any entries whose handle has already been collected.
            refs.removeAll { ref -> ref.get()?.let { it === texture } ?: true }

            // The last live handle is gone. NORMAL textures go back to the pool and OES textures
            // are deleted.
            if (refs.isEmpty() || refs.all { it.get() == null }) {
                textureReferences.remove(textureId)
                deleteTexture(textureId)
            }
        }
    }

    // ==================== Query ====================

    /**
     * Checks if a texture handle is unreferenced (all weak refs are null or point to another handle).
     *
     * @param texture the texture to check
     * @return true if this texture handle is no longer in the reference list
     */
    fun isUnreferenced(texture: TextureHandle): Boolean {
        // Reads without the lock. A missing entry counts as unreferenced.
        val refs = textureReferences[texture.textureId] ?: return true
        return refs.none { it.get() === texture }
    }

    /**
     * Checks if a texture ID has any references.
     *
     * @param textureId the GL texture resource
     * @return true if the texture has at least one reference
     */
    fun hasTextureId(textureId: GlTextureId): Boolean {
        // Can still return true after every handle has been collected, until a purge or release
        // removes the entry.
        return textureReferences.containsKey(textureId)
    }

    /**
     * Returns the number of active references for a texture.
     *
     * @param textureId the GL texture resource
     * @return number of active references
     */
    fun getReferenceCount(textureId: GlTextureId): Int {
        synchronized(textureReferences) {
            val refs = textureReferences[textureId] ?: return 0
            // Counts only live handles. Pruning here never reclaims the texture, even at 0. That
            // waits for a later purge, which removes empty lists.
            refs.removeAll { it.get() == null }
            return refs.size
        }
    }

    // ==================== Internal ====================

    /**
     * Runs GL operations with a texture bound, ensuring cleanup on failure.
     */
    private inline fun runWithBoundTexture(textureId: Int, target: Int = GLES20.GL_TEXTURE_2D, block: () -> Unit) {
        GLES20.glBindTexture(target, textureId)
        try {
            block()
        } finally {
            // Unbinding in finally keeps a failed upload from leaving this texture bound to the
            // target.
            GLES20.glBindTexture(target, 0)
        }
    }

    private fun isDebuggerAttached(): Boolean = Debug.isDebuggerConnected()

    /**
     * Performs garbage collection if enough time has elapsed since last cleanup.
     * Skipped when a debugger is attached.
     */
    private fun cleanupIfDue() {
        // While a debugger is connected, no purge happens here, so textures of collected handles
        // stay allocated until a release finds them or releaseAll runs.
        if (isDebuggerAttached()) {
            return
        }
        val now = System.currentTimeMillis()
        // The comparison is strict, so a call exactly 500 ms after the last purge does not purge
        // again.
        if (now - lastCleanupTime > GC_INTERVAL_MS) {
            purgeCollectedRefs()
            lastCleanupTime = now
        }
    }

    /**
     * Purges weak references whose targets have been garbage collected and
     * reclaims textures left without references.
     */
    private fun purgeCollectedRefs() {
        synchronized(textureReferences) {
            val iterator = textureReferences.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val refs = entry.value
                refs.removeAll { it.get() == null }
                if (refs.isEmpty()) {
                    // Removing through the iterator drops the entry during the walk. Its texture
                    // then goes to the pool (NORMAL) or is deleted (OES).
                    iterator.remove()
                    deleteTexture(entry.key)
                }
            }
        }
    }

    /**
     * Releases all tracked textures and clears internal state.
     * Also purges the pool.
     */
    fun releaseAll() {
        synchronized(textureReferences) {
            for ((textureInfo, _) in textureReferences) {
                // NORMAL textures land in the pool here rather than being deleted.
                deleteTexture(textureInfo)
            }
            textureReferences.clear()
        }
        // This must follow the loop so that the textures just recycled above are deleted too.
        pool.releaseAll()
    }

    /**
     * Returns the current number of tracked texture resources.
     */
    fun getTextureCount(): Int = textureReferences.size

    /**
     * Allocates a new GL texture resource with the given parameters.
     *
     * @param type texture type (NORMAL or OES)
     * @param width texture width
     * @param height texture height
     * @return the allocated GlTextureId
     * @throws RuntimeException if GL texture allocation fails
     */
    private fun allocateTexture(type: TextureType, width: Int, height: Int): GlTextureId {
        val textureIds = IntArray(1)
        GLES20.glGenTextures(1, textureIds, 0)
        val textureId = textureIds[0]
        // glGenTextures leaves 0 on failure, because 0 is never a valid texture name.
        if (textureId == 0) {
            throw RuntimeException("Failed to generate texture")
        }

        val target = type.glTarget
        GLES20.glBindTexture(target, textureId)
        try {
            GLES20.glTexParameteri(type.glTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(type.glTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(type.glTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(type.glTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)

            // Allocate empty storage for NORMAL 2D textures
            if (type == TextureType.NORMAL) {
                // RGBA bytes at full size, so a 1920x1080 texture takes 1920*1080*4 = 8,294,400
                // bytes. OES textures get no storage here.
                GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                    width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
                )
            }
        } finally {
            // Unbinding in finally runs even when parameter setup throws, so the target is never
            // left bound to this texture.
            GLES20.glBindTexture(target, 0)
        }

        return GlTextureId(textureId, width, height, type)
    }

    /**
     * Deletes a GL texture resource. For NORMAL textures, returns them to the pool.
     * For OES textures, deletes them directly.
     *
     * @param textureId the resource to delete
     */
    private fun deleteTexture(textureId: GlTextureId) {
        // The pool holds up to 20 textures and deletes any it drops, so NORMAL textures are freed
        // through the pool callback.
        if (textureId.type == TextureType.OES) {
            // OES textures are not pooled - delete directly
            GLES20.glDeleteTextures(1, intArrayOf(textureId.id), 0)
        } else {
            // NORMAL textures are recycled into the pool
            pool.recycle(textureId)
        }
    }

    /**
     * Returns a human-readable snapshot of the manager's current internal state.
     */
    fun describeState(): String {
        var refCount = 0
        for ((_, list) in textureReferences) {
            refCount += list.size
        }
        return buildString {
            append("TextureManager(activeTextures=")
            append(textureReferences.size)
            append(", totalRefs=")
            append(refCount)
            append(")")
        }
    }
}
