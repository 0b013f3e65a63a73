/*
 * Grows a single-channel mask outward with a soft edge, using a jump flood distance search on the
 * GPU. The main texture passes straight through on the secondary port. The mask is shrunk so its
 * longest side is at most 512. A seed pass then marks mask pixels, and seven jump flood passes
 * ping-pong between two work textures so each pixel learns its nearest seed. An expand pass at
 * full resolution turns that distance into a falloff alpha and keeps the larger of it and the
 * original mask. An optional two-pass Gaussian blur softens the result before it goes out on the
 * mask port.
 */
package com.jalnelix.android.dance.effect

import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.NodePort
import com.jalnelix.android.dance.effect.node.createProperty
import com.jalnelix.android.dance.effect.opengl.TextureHandle
import com.jalnelix.android.dance.effect.opengl.TextureRenderer
import kotlin.math.max

/**
 * Built only through create(), since the constructor is private.
 */
class MaskExpandEffect private constructor() : VideoEffect() {

    companion object {
        /**
         * Uniform names shared by the Kotlin setters and the shader sources; the strings are
         * placed into the GLSL by templates, so a renamed key still matches its uniform.
         */
        const val EXPAND_RANGE_KEY = "expandRange"
        const val EXPAND_STRENGTH_KEY = "expandStrength"
        const val GRADIENT_MODE_KEY = "gradientMode"
        const val GRADIENT_FACTOR_KEY = "gradientFactor"
        const val BLUR_RADIUS_KEY = "blurRadius"
        const val BLUR_DIRECTION_KEY = "blurDirection"
        const val STEP_SIZE_KEY = "stepSize"
        const val ORIGINAL_MASK_KEY = "originalMask"
        const val MASK_THRESHOLD_KEY = "maskThreshold"
        const val SEED_THRESHOLD_KEY = "seedThreshold"

        // JFA多级步长序列
        private val STEP_SIZES = arrayOf(64, 32, 16, 8, 4, 2, 1)
        /**
         * The steps sum to 127, so this is 381.0; it becomes the distance that expandRange 1.0
         * maps to.
         */
        private val maxJfaRange = STEP_SIZES.sum().toFloat() * 3


        fun create() = MaskExpandEffect()

        // 最大边长限制
        private const val MAX_SIDE = 512

        /**
         * Pixels whose red value is above seedThreshold become seeds: RG holds their own UV, B the
         * mask value and A is 1. All other pixels get A = 0, which later passes read as having no
         * seed.
         */
        private const val SEED_SHADER = """precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D uTexture;
uniform vec2 uTextureSize;
uniform float seedThreshold; // 种子点阈值，过滤小杂点

void main() {
    vec2 uv = vTexCoord;
    vec4 maskColor = texture2D(uTexture, uv);
    float maskValue = maskColor.r; // 假设mask存储在R通道
    
    if (maskValue > seedThreshold) {

        // R,G = UV坐标用于距离计算
        // B = 原始mask值用于渐变生成  
        // A = 1.0表示这是一个有效的种子点
        gl_FragColor = vec4(uv, maskValue, 1.0);
    } else {
        // A = 0.0表示此位置没有种子信息
        gl_FragColor = vec4(0.0, 0.0, maskValue, 0.0);
    }
}"""


        /**
         * One jump flood pass: each pixel looks at its own texel and at eight neighbours stepSize
         * pixels away, and keeps whichever seed UV is nearest in pixel distance. Samples outside
         * the 0–1 UV range are skipped, and texels with alpha at or below 0.5 are ignored, so
         * seedless pixels only gain a seed by copying a neighbour's.
         */
        private const val JFA_STEP_SHADER = """precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D uTexture;
uniform vec2 uTextureSize;
uniform float stepSize; // 当前传播步长（像素数）
#define VALID_SEED_THRESHOLD 0.5
void main() {
    vec2 uv = vTexCoord;
    vec2 currentPixel = uv * uTextureSize;
    
    // 当前像素的种子信息
    vec4 best = texture2D(uTexture, uv);
    float bestDistance = 99999.0; // 初始化为很大的距离
    
    // 如果当前像素已有有效种子，计算距离
    if (best.a > VALID_SEED_THRESHOLD) {
        vec2 seedPixel = best.xy * uTextureSize;
        bestDistance = distance(currentPixel, seedPixel);
    }
    
    // 在3x3邻域内寻找更近的种子点
    // 邻域大小由stepSize决定：步长越大，搜索范围越广
    for (int i = -1; i <= 1; i++) {
        for (int j = -1; j <= 1; j++) {
            // 计算邻居位置（像素坐标）
            vec2 pixelOffset = vec2(float(i), float(j)) * stepSize;
            vec2 sampleUV = (currentPixel + pixelOffset) / uTextureSize;
            
            // 边界检查：确保采样位置在纹理范围内
            if (sampleUV.x >= 0.0 && sampleUV.x <= 1.0 && 
                sampleUV.y >= 0.0 && sampleUV.y <= 1.0) {
                
                vec4 neighbor = texture2D(uTexture, sampleUV);
                
                // 如果邻居有有效种子，比较距离
                if (neighbor.a > VALID_SEED_THRESHOLD) {
                    vec2 neighborSeedPixel = neighbor.xy * uTextureSize;
                    float dist = distance(currentPixel, neighborSeedPixel);
                    
                    // 如果邻居的种子更近，更新最佳种子
                    if (dist < bestDistance) {
                        best = neighbor;
                        bestDistance = dist;
                    }
                }
            }
        }
    }
    
    // 输出当前像素的最佳种子信息
    gl_FragColor = best;
}"""

        /**
         * Not const because it interpolates maxJfaRange, a non-const val, and calls trimIndent();
         * the Float renders as "381.0", a valid GLSL float literal. Distance is measured in pixels
         * of uTextureSize from the seed UV. For example, with expandRange 0.04 the reach is 15.24
         * px. A pixel 7.62 px away has falloff 0.5, which gives 0.5 in mode 0 with factor 0, or
         * 0.25 in mode 1 with factor 2, before it is scaled by expandStrength.
         */
        private val EXPAND_SHADER = """
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D uTexture;  // JFA距离场（小纹理）
            uniform sampler2D $ORIGINAL_MASK_KEY;                        // 原始mask（原尺寸）
            uniform vec2 uTextureSize;  // 输出纹理尺寸（原尺寸）
            uniform float $EXPAND_RANGE_KEY;        // 扩展范围：0.0-1.0
            uniform float $EXPAND_STRENGTH_KEY;     // 扩展强度：0.0-1.0
            uniform float $GRADIENT_MODE_KEY;      // 渐变模式
            uniform float $GRADIENT_FACTOR_KEY;    // 渐变因子
            uniform float $MASK_THRESHOLD_KEY;       // mask有效性阈值
            #define VALID_SEED_THRESHOLD 0.5
            #define MAX_JFA_RANGE $maxJfaRange
            #define INNER_EDGE_THRESHOLD 1.0  // 内部边缘阈值（像素），用于平滑过渡
            
            void main() {
                vec2 uv = vTexCoord;
                vec2 currentPixel = uv * uTextureSize;
                
                // 采样JFA距离场结果（来自小纹理）
                vec4 distanceData = texture2D(uTexture, uv);
                
                // 采样原始mask（原尺寸，用于保持边缘精度）
                vec4 originalMaskColor = texture2D($ORIGINAL_MASK_KEY, uv);
                float originalMaskValue = originalMaskColor.r;
                
                float finalAlpha = 0.0;
                
                // 检查JFA是否找到了有效的种子点
                bool hasValidSeed = distanceData.a > VALID_SEED_THRESHOLD;
                
                if (hasValidSeed) {
                    // 计算当前像素到最近种子点的距离
                    vec2 seedPixel = distanceData.xy * uTextureSize;
                    float distToEdge = distance(currentPixel, seedPixel);
                    
                    // 计算实际的扩展距离
                    float maxExpandDistance = MAX_JFA_RANGE * $EXPAND_RANGE_KEY;
                    
                    float expandAlpha = 0.0;
                    if (maxExpandDistance > 0.0 && distToEdge <= maxExpandDistance) {
                        float normalizedDistance = clamp(distToEdge / maxExpandDistance, 0.0, 1.0);
                        
                        // 从外缘开始，但快速上升到高值
                        // 使用pow函数，指数越大，上升越快
                        float falloff = 1.0 - normalizedDistance;
                        
                        // 根据模式选择不同的渐变曲线
                        if ($GRADIENT_MODE_KEY < 0.5) {
                            // 模式0: smoothstep渐变
                            falloff = smoothstep($GRADIENT_FACTOR_KEY, 1.0, falloff);
                        } else {
                            // 模式1: pow渐变
                            falloff = pow(falloff, $GRADIENT_FACTOR_KEY);
                        }
                        
                        expandAlpha = $EXPAND_STRENGTH_KEY * falloff;
                    }
                    // 关键：取mask本身和扩展渐变的最大值
                    finalAlpha = max(originalMaskValue, expandAlpha);
                } else {
                    // 没有找到有效种子，保持原始值
                    finalAlpha = originalMaskValue;
                }
                
                // 输出最终的alpha值
                gl_FragColor = vec4(vec3(finalAlpha), originalMaskColor.a);
            }
        """.trimIndent()

        // 高斯模糊Shader - 单向通道（横向或纵向）
        private const val BLUR_SHADER = """precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D uTexture;
uniform vec2 uTextureSize;
uniform float $BLUR_RADIUS_KEY;        // 模糊半径
uniform vec2 $BLUR_DIRECTION_KEY;      // 模糊方向：(1,0)=水平，(0,1)=垂直

// 高斯权重：直接使用单独的常量，避免数组语法问题
const float weight0 = 0.227027;
const float weight1 = 0.1945946;
const float weight2 = 0.1216216;
const float weight3 = 0.054054;
const float weight4 = 0.016216;

void main() {
    vec2 uv = vTexCoord;
    vec2 texelSize = 1.0 / uTextureSize;
    vec2 direction = $BLUR_DIRECTION_KEY * texelSize * $BLUR_RADIUS_KEY;
    
    // 中心采样
    vec4 result = texture2D(uTexture, uv) * weight0;
    
    // 双向采样：正方向和负方向（展开循环，避免数组索引）
    // 第1个偏移采样点
    vec2 offset1 = direction * 1.0;
    result += texture2D(uTexture, uv + offset1) * weight1;
    result += texture2D(uTexture, uv - offset1) * weight1;
    
    // 第2个偏移采样点
    vec2 offset2 = direction * 2.0;
    result += texture2D(uTexture, uv + offset2) * weight2;
    result += texture2D(uTexture, uv - offset2) * weight2;
    
    // 第3个偏移采样点
    vec2 offset3 = direction * 3.0;
    result += texture2D(uTexture, uv + offset3) * weight3;
    result += texture2D(uTexture, uv - offset3) * weight3;
    
    // 第4个偏移采样点
    vec2 offset4 = direction * 4.0;
    result += texture2D(uTexture, uv + offset4) * weight4;
    result += texture2D(uTexture, uv - offset4) * weight4;
    
    gl_FragColor = result;
}"""
    }



    /**
     * Mask read from and written to the frame graph; the main texture goes out on secondaryPort
     * instead.
     */
    private val maskInput: NodePort<TextureHandle> = inputPort("mask")
    private val maskOutput: NodePort<TextureHandle> = outputPort("mask")


    /**
     * 扩展范围参数 (0.0-1.0)
     * 控制mask向外扩展的距离比例
     */
    var expandRange by createProperty(defaultValue = 0.04f)

    /**
     * 扩展强度参数 (0.0-1.0)  
     * 控制扩展边缘的alpha值强度
     */
    var expandStrength by createProperty(defaultValue = 1f)


    /**
     * Values below 0.5 in the shader pick the smoothstep curve; anything else picks pow.
     */
    var gradientMode by createProperty(defaultValue = 0)


    /**
     * In smoothstep mode this is the lower edge; in pow mode it is the exponent.
     */
    var gradientFactor by createProperty(defaultValue = 0f)

    /**
     * Spacing between blur taps in texels; the four taps on each side reach 4 × blurRadius texels.
     */
    var blurRadius by createProperty(defaultValue = 1.5f)
    /**
     * Blurring runs only when this is true and blurRadius is above zero.
     */
    var enableBlur by createProperty(defaultValue = true)

    var seedThreshold by createProperty(defaultValue = 0.5f)

    var maskThreshold by createProperty(defaultValue = 0.001f)

    // 使用TextureRenderer的渲染器分配
    private lateinit var initRenderer: TextureRenderer
    /**
     * One renderer per entry of STEP_SIZES, in the same order, so index i applies step
     * STEP_SIZES[i].
     */
    private val jfaRenderers = mutableListOf<TextureRenderer>()
    private lateinit var expandRenderer: TextureRenderer
    private lateinit var blurHorizontalRenderer: TextureRenderer
    private lateinit var blurVerticalRenderer: TextureRenderer


    override suspend fun onInitialize() {
        super.onInitialize()
        initRenderers()
    }

    private fun initRenderers() {
        // 使用TextureRenderer创建各个渲染器
        initRenderer = TextureRenderer { _ ->
            uniforms.setFloat(SEED_THRESHOLD_KEY, seedThreshold)
        }.setFragmentShader(SEED_SHADER)

        // 创建JFA步长迭代渲染器
        jfaRenderers.clear()
        // Each block captures its own index, so its renderer always sets that step size for
        // stepSize.
        repeat(STEP_SIZES.size) { index ->
            val jfaRenderer = TextureRenderer { _ ->
                uniforms.setFloat(STEP_SIZE_KEY, STEP_SIZES[index].toFloat())
            }.setFragmentShader(JFA_STEP_SHADER)
            jfaRenderers.add(jfaRenderer)
        }

        // 创建扩展计算渲染器
        expandRenderer = TextureRenderer().setFragmentShader(EXPAND_SHADER)

        // 创建模糊渲染器
        blurHorizontalRenderer = TextureRenderer { _ ->
            uniforms.setFloat(BLUR_RADIUS_KEY, blurRadius)
            // The horizontal and vertical renderers share BLUR_SHADER and differ only in this
            // direction vector.
            uniforms.setVec2(BLUR_DIRECTION_KEY, 1f, 0f)
        }.setFragmentShader(BLUR_SHADER)

        blurVerticalRenderer = TextureRenderer { _ ->
            uniforms.setFloat(BLUR_RADIUS_KEY, blurRadius)
            uniforms.setVec2(BLUR_DIRECTION_KEY, 0f, 1f)
        }.setFragmentShader(BLUR_SHADER)
    }

    /**
     * Hands finalResult downstream. That texture is at the input mask's full size whether or not
     * the work was scaled.
     */
    override suspend fun execute(frameNode: FrameNode) {
        // 主路径：传递原始纹理
        frameNode.shareValue(secondaryPort, inputTexture(frameNode))

        val mask = frameNode.getValue(maskInput)
        // With no mask, or a range of zero or less, the mask is forwarded untouched and no
        // textures are allocated.
        if (expandRange <= 0f || mask == null) {
            frameNode.shareValue(maskOutput, mask)
            return
        }

        val originalWidth = mask.width
        val originalHeight = mask.height

        // 分辨率优化：限制最大边长以优化JFA性能
        val maxSize = max(originalWidth, originalHeight)
        // A mask whose longer side is exactly 512 is not scaled.
        val isScaled = maxSize > MAX_SIDE
        val (finalMask, workWidth, workHeight) =
            if (isScaled) {
                // For example, 1024×768 gives scale 0.5 and a 512×384 work size; the sizes are
                // truncated by toInt().
                val scale = MAX_SIDE.toFloat() / maxSize

                val workWidth = (originalWidth * scale).toInt()
                val workHeight = (originalHeight * scale).toInt()

                val scaledMask = allocateTexture(workWidth, workHeight)
                // Drawing without a renderer copies the mask into the smaller texture, which
                // resamples it.
                renderToTexture(mask, scaledMask)

                Triple(scaledMask, workWidth, workHeight)
            } else {
                Triple(mask, originalWidth, originalHeight)
            }

        // 创建工作纹理用于乒乓缓冲区（使用工作分辨率）
        val workPing = allocateTexture(workWidth, workHeight)
        // Two buffers let each jump flood pass read one texture while writing the other.
        val workPong = allocateTexture(workWidth, workHeight)

        // 创建最终结果纹理（使用原始分辨率）
        val finalResult = allocateTexture(originalWidth, originalHeight)

        // 初始化：生成种子点
        renderToTexture(finalMask, workPing, initRenderer)

        // JFA迭代传播
        var writeTexture = workPing

        // Steps run from 64 down to 1, so seeds spread far first and are refined at single-pixel
        // spacing last. Seven passes starting from workPing leave the result in workPong, which
        // writeTexture tracks.
        for (index in STEP_SIZES.indices) {
            val renderer = jfaRenderers[index]
            // 交换读写缓冲区
            val nextTexture = if (writeTexture === workPing) workPong else workPing

            // Reads the previous pass and writes into the other buffer; reading and writing the
            // same texture in one pass is avoided by this swap.
            renderToTexture(writeTexture, nextTexture, renderer)
            writeTexture = nextTexture
        }

        // 扩展计算：生成距离场（使用工作分辨率推导最终距离信息）
        val expandOutput =
            if (enableBlur && blurRadius > 0f) allocateTexture(originalWidth, originalHeight) else finalResult
        // Reads the small jump flood texture with the same UVs while writing at full resolution,
        // and binds the full-size original mask on texture unit 1 so the output keeps its edge
        // detail. When blur is off, this writes straight into finalResult.
        renderToTexture(writeTexture, expandOutput, TextureRenderer { _ ->
            uniforms.setTexture(ORIGINAL_MASK_KEY, mask, 1)
            uniforms.setFloat(EXPAND_RANGE_KEY, expandRange)
            uniforms.setFloat(EXPAND_STRENGTH_KEY, expandStrength)
            uniforms.setFloat(GRADIENT_MODE_KEY, gradientMode.toFloat())
            uniforms.setFloat(GRADIENT_FACTOR_KEY, gradientFactor)
            uniforms.setFloat(MASK_THRESHOLD_KEY, maskThreshold)
        }.setFragmentShader(EXPAND_SHADER))

        // 高斯模糊
        if (enableBlur && blurRadius > 0f) {
            // X轴模糊：输入扩展结果，输出临时纹理
            val tempTexture = allocateTexture(originalWidth, originalHeight)
            // The nine weights add up to 1, so each pass keeps overall brightness; the horizontal
            // output feeds the vertical pass, which writes finalResult.
            renderToTexture(expandOutput, tempTexture, blurHorizontalRenderer)

            // Y轴模糊：输入临时纹理，输出最终结果
            renderToTexture(tempTexture, finalResult, blurVerticalRenderer)

            // 释放临时纹理
            tempTexture.release()
            // Released only here because, without blur, expandOutput is finalResult, which must
            // stay alive to be sent.
            expandOutput.release()
        }

        // 释放所有中间纹理
        if (isScaled) {
            // When not scaled, finalMask is the caller's input mask, so it is left alone.
            finalMask.release()
        }
        workPing.release()
        workPong.release()

        // 发送输出
        frameNode.sendValue(maskOutput, finalResult)
    }
}
