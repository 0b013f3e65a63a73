/*
 * Shader filter that overlays a mask image on the input frame using MaskBlendShaders. onInit gets
 * the mask as a bitmap, either the one passed in or one decoded from maskPath on the GL thread,
 * uploads it as a texture and looks up its uniforms. onDraw then binds that texture to unit 4 and
 * sets the mask's width and height on every frame. onInit must have run, and its GL runnable
 * finished, before onDraw, since onDraw unwraps maskTextureId and textureLocation with !!.
 */
package melrelor.filter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20.*
import melrelor.effect.ShaderParamFilter
import melrelor.opengl.GlUtil

class MaskBlendFilter(maskPath: String?, bitmap: Bitmap?) :
    ShaderParamFilter(null, null, maskPath, null) {

    var textureLocation: Int? = null

    var maskTextureId: Int? = null

    var maskWidthLocation: Int? = null
    var maskHeightLocation: Int? = null

    var maskPath: String? = null

    var maskBitmap: Bitmap? = null

    init {
        this.maskPath = maskPath
        this.maskBitmap = bitmap
        setFragmentShader(MaskBlendShaders.FRAGMENT_SHADER)
    }

    override fun onDraw() {
        super.onDraw()
        // glActiveTexture 用于选择一个当前操作的纹理单元，每个纹理单元都有
        // 2d 和 cube 这两个目标，操作 2d 或 cube 的方法总是在激活的纹理单元上
        //  纹理单位从GLES20.GL_TEXTURE0开始，GLES20.glActiveTexture(GLES20.GL_TEXTURE0)选择的纹理单位，他是0号
        glActiveTexture(GL_TEXTURE4)
        glBindTexture(GL_TEXTURE_2D, maskTextureId!!)
        glUniform1i(textureLocation!!, 4)  // 4 代表第 5 个纹理单元，因为上面激活了 GL_TEXTURE4
        if (maskBitmap != null) {   // 获取宽高用于计算比例
            glUniform1f(maskWidthLocation!!, maskBitmap!!.width.toFloat())
            glUniform1f(maskHeightLocation!!, maskBitmap!!.height.toFloat())
        }
    }

    override fun onInit(programId: Int) {
        super.onInit(programId)
        // A given, unrecycled bitmap wins over maskPath; the path is used only when no usable
        // bitmap was given.
        if (maskBitmap != null && maskBitmap!!.isRecycled == false) {
            maskWidthLocation = glGetUniformLocation(programId, "maskWidth")
            maskHeightLocation = glGetUniformLocation(programId, "maskHeight")
            runOnGlThread(Runnable {
                glActiveTexture(GL_TEXTURE4)
                maskTextureId = GlUtil.loadTexture(maskBitmap, -1, false)
            })
            this.uploadTexture(
                "inputImageTexture3",
                -1, 4,
                maskBitmap
            )
        } else if (!maskPath.isNullOrEmpty()) {
            runOnGlThread(Runnable {
                // Decoding happens inside the runnable, so maskBitmap stays null until it runs,
                // and onDraw skips the size uniforms until then.
                maskBitmap = BitmapFactory.decodeFile(maskPath)
                maskWidthLocation = glGetUniformLocation(programId, "maskWidth")
                maskHeightLocation = glGetUniformLocation(programId, "maskHeight")
                if (maskBitmap != null) {
                    glActiveTexture(GL_TEXTURE4)
                    maskTextureId = GlUtil.loadTexture(maskBitmap, -1, false)
                }
            })
        }
        // Looked up in every case, even when neither branch loaded a mask.
        textureLocation = glGetUniformLocation(programId, "inputImageTexture3")
    }
}
