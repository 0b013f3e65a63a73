package com.jalnelix.android.dance.effect.opengl

import android.opengl.GLES11Ext
import android.opengl.GLES20

/**
 * 纹理类型枚举
 * 封装纹理的GL目标类型
 */
enum class TextureType(val glTarget: Int) {
    /**
     * 普通2D纹理（GL_TEXTURE_2D = 0x0DE1 = 3553）
     */
    NORMAL(GLES20.GL_TEXTURE_2D),

    /**
     * 外部纹理（GL_TEXTURE_EXTERNAL_OES = 0x8D65 = 36197）
     */
    OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
}
