/*
 * Runs each video frame through a MediaPipe pose-tracking graph and splits its output texture into
 * an opaque RGB image for the main output port and a grayscale alpha image for the port named
 * NAME. onInitialize builds the processor and starts collecting landmarks, execute feeds frames
 * and reads results, and onReset closes the processor. Because mediaPipeProcessor is lateinit,
 * execute and onReset need initProcessor to have run first.
 */
package com.jalnelix.android.dance.effect

import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmarkList
import com.google.mediapipe.framework.Packet
import com.google.mediapipe.framework.PacketGetter
import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.createProperty
import com.jalnelix.android.dance.effect.opengl.TextureHandle
import com.jalnelix.android.dance.effect.opengl.TextureRenderer
import kotlinx.coroutines.launch

/**
 * 抠图特效
 */
class MaskEffect private constructor() : VideoEffect() {

    companion object {

        private const val TAG2 = "MaskEffect"

        fun create2() = MaskEffect()

        private const val POSE_MODEL_FILE = "pose_tracking.binarypb"

        private const val INPUT_STREAM = "input_video"
        private const val OUTPUT_STREAM = "output_video"
        private const val LANDMARKS_STREAM = "landmarks"
        private const val MODEL_COMPLEXITY_OPTION = "model_complexity"

        /**
         * Copies the RGB channels and forces alpha to 1.0, so the colour image is fully opaque.
         */
        private const val RGB_FRAGMENT_SHADER = "precision mediump float;\n" +
                "varying vec2 vTexCoord;\n" +
                "uniform sampler2D uTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = vec4(texture2D(uTexture, vTexCoord).rgb,1.0);\n" +
                "}"

        /**
         * Writes the source alpha into all three colour channels, so the mask becomes a grayscale
         * image that is white where alpha is 1.
         */
        private const val ALPHA_FRAGMENT_SHADER = "precision mediump float;\n" +
                "varying vec2 vTexCoord;\n" +
                "uniform sampler2D uTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = vec4(vec3(texture2D(uTexture, vTexCoord).a),1.0);\n" +
                "}"

        const val NAME = "mask"

    }

    private lateinit var mediaPipeProcessor: MediaPipeProcessor

    /**
     * Latest landmark list from the landmarks stream. It stays null until the first one arrives
     * and is overwritten by the collector launched in initProcessor.
     */
    private var landmarks: NormalizedLandmarkList? = null

    private val maskNode = addOutputPort<TextureHandle>(NAME)

    private val rgbProgram = TextureRenderer().setFragmentShader(RGB_FRAGMENT_SHADER)

    private val alphaProgram = TextureRenderer().setFragmentShader(ALPHA_FRAGMENT_SHADER)

    /**
     * Passed to the processor's running state on every execute call, so a toggle takes effect on
     * the next frame.
     */
    var enable by createProperty(defaultValue = false)

    override suspend fun onInitialize() {
        super.onInitialize()
        initProcessor()
    }

    override suspend fun onReset() {
        mediaPipeProcessor.close()
        super.onReset()
    }

    override suspend fun execute(frame: FrameNode) {
        mediaPipeProcessor.setRunning(enable)
        // The timestamp is frameId scaled by 1000; for example, frame 42 gives 42000.
        mediaPipeProcessor.onInputFrame(inputTexture(frame), frame.frameId * 1000)
        val outputTexture = mediaPipeProcessor.getOutputTexture(OUTPUT_STREAM)
        // With no output yet, the untouched input texture is shared so downstream nodes still get
        // a frame, and nothing is sent on the mask port.
        if (outputTexture == null) {
            frame.shareValue(outputPort(), inputTexture(frame))
            return
        }
        val rgbTexture = allocateTexture(outputTexture.width, outputTexture.height)
        val alphaTexture = allocateTexture(outputTexture.width, outputTexture.height)
        renderToTexture(outputTexture, rgbTexture, rgbProgram)
        renderToTexture(outputTexture, alphaTexture, alphaProgram)
        frame.sendValue(outputPort(), rgbTexture)
        frame.sendValue(maskNode, alphaTexture)
    }

    private fun initProcessor() {
        mediaPipeProcessor = MediaPipeProcessor(
            glRenderer,
            scope,
            androidContext,
            eglManager.nativeContext,
            POSE_MODEL_FILE,
            INPUT_STREAM
        )
        val map = HashMap<String, Packet>()
        // Model complexity 0 goes in as an input side packet, which is set before the output
        // stream is registered.
        map[MODEL_COMPLEXITY_OPTION] = mediaPipeProcessor.createIntPacket(0)
        mediaPipeProcessor.setInputSidePackets(map)
        mediaPipeProcessor.registerCallback(OUTPUT_STREAM)
        val channel =
            mediaPipeProcessor.observeStream(LANDMARKS_STREAM) { PacketGetter.getProto(it, NormalizedLandmarkList.parser()) }
        scope.launch {
            for (item in channel) {
                landmarks = item
            }
        }
    }

}
