/*
 * Pairs a GlTextureId with the TextureManager that tracks its references. Size, type, id and
 * aspect ratio are read straight from the id record, while released and valid state, reference
 * counts, retain and release are all answered by the manager. checkValid is the guard used before
 * a texture is bound, for example in ShaderManager.bindTexture.
 */
package com.jalnelix.android.dance.effect.opengl

/**
 * 纹理句柄类，用于管理纹理生命周期和安全访问
 * 通过 TextureManager 管理纹理的引用计数和生命周期
 */
class TextureHandle(
    /** 纹理信息 */
    val textureId: GlTextureId,
    /** 所属的纹理管理器 */
    val manager: TextureManager
) {

    /** 纹理ID，用于OpenGL操作 */
    val id: Int get() = textureId.id
    
    /** 纹理宽度 */
    val width: Int get() = textureId.width
    
    /** 纹理高度 */
    val height: Int get() = textureId.height
    
    /** 纹理类型 */
    val type: TextureType get() = textureId.type

    /** 纹理宽高比 (width/height) */
    val aspectRatio: Float get() = textureId.aspectRatio

    /**
     * Asked per handle: the manager decides whether this handle still holds a reference.
     */
    val isReleased: Boolean get() = manager.isUnreferenced(this)
    
    /**
     * Valid needs both a live reference and the manager still knowing the texture id.
     */
    val isValid: Boolean get() = !isReleased && manager.hasTextureId(textureId)

    fun release() {
        return manager.releaseTexture(this)
    }
    
    /**
     * 获取当前引用计数
     */
    val refCount: Int 
        get() = manager.getReferenceCount(textureId)
        
    /**
     * Returns whatever handle the manager's shareTexture produces for the added reference.
     */
    fun retain(): TextureHandle {
        return manager.shareTexture(this)
    }

    /**
     * 检查纹理未被释放且仍然有效，否则抛出IllegalStateException
     */
    fun checkValid(operation: String) {
        // Released is checked first, so a released handle reports that cause rather than the more
        // general invalid one.
        check(!isReleased) { 
            "Texture released: ${id}, op=$operation"
        }
        check(isValid) {
            "Texture invalid: ${id}, op=$operation"
        }
    }

    /**
     * 获取纹理描述信息，用于调试
     */
    fun describe(): String = 
        "Texture(id=${textureId.id}, ${textureId.width}x${textureId.height}, " +
        "${textureId.type}, refs=${manager.getReferenceCount(textureId)}, released=${isReleased})"

    /**
     * Unlike describe, this reads only the id record and never queries the manager.
     */
    override fun toString(): String {
        return "Texture(id=${textureId.id}, ${textureId.width}x${textureId.height}, " +
                "${textureId.type})"
    }
}
