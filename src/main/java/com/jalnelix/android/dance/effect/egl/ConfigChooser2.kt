/*
 * Picks one config from a candidate array: only candidates meeting every requirement in the
 * SimpleConfig pass the filter, and the smallest of them under ORDER wins, so the leanest fitting
 * config is returned.
 */
package com.jalnelix.android.dance.effect.egl

class ConfigChooser2(
    private val requirements: SimpleConfig) : ConfigChooser {

    override fun choose(configs: Array<EglConfig>): EglConfig? {
        // Returns null for an empty array or when nothing matches; with red at least 8 requested,
        // configs with red 8 and red 10 both pass and the red 8 one wins.
        return configs.asSequence()
            .filter { matches(it, requirements) }
            .minWithOrNull(ORDER)
    }

    private fun matches(d: EglConfig, r: SimpleConfig): Boolean {
        // Sizes and sample counts are lower bounds, window and pbuffer support must equal the
        // request exactly, and each nullable flag is checked only when set.
        return d.redSize >= r.redSize &&
                d.greenSize >= r.greenSize &&
                d.blueSize >= r.blueSize &&
                d.alphaSize >= r.alphaSize &&
                d.depthSize >= r.depthSize &&
                d.stencilSize >= r.stencilSize &&
                d.sampleBuffers >= r.sampleBuffers &&
                d.samples >= r.samples &&
                d.supportsWindow == r.windowSurface &&
                d.supportsPbuffer == r.pbufferSurface &&
                (r.renderGL10 == null || d.supportsGles1 == r.renderGL10) &&
                (r.renderGL20 == null || d.supportsGles2 == r.renderGL20) &&
                (r.renderGL30 == null || d.supportsGles3 == r.renderGL30) &&
                (r.recordable == null || d.usesOpenGlEsApi == r.recordable)
    }

    companion object {
        /**
         * The penalty score decides only when all eight sizes tie, and configId settles what
         * remains; e.g. window without pbuffer plus GLES2 without GLES3 scores 100 + 50 = 150.
         */
        private val ORDER: Comparator<EglConfig> = compareBy<EglConfig>(
            { it.redSize },
            { it.greenSize },
            { it.blueSize },
            { it.alphaSize },
            { it.depthSize },
            { it.stencilSize },
            { it.sampleBuffers },
            { it.samples },
        )
            .thenComparator { lhs, rhs ->
                // Lower score is preferred.
                fun scoreConfig(c: EglConfig): Int {
                    var score = 0
                    if (!c.supportsWindow || !c.supportsPbuffer) score += 100
                    if (!(c.supportsGles2 && c.supportsGles3)) score += 50
                    if (c.nativeVisualType > 0) score += 25
                    if (c.hasNoConfigCaveat) score += 20
                    if (!c.usesOpenGlEsApi) score += 10
                    if (c.hasTransparentType) score += 5
                    if (c.isRgbColorBuffer) score += 2
                    return score
                }

                compareValues(scoreConfig(lhs), scoreConfig(rhs))
            }
            .thenBy { it.configId }

        /**
         * The block receives a default SimpleConfig as receiver and returns the one to use; the
         * default block returns it unchanged.
         */
        fun build(block: SimpleConfig.() -> SimpleConfig = { this }): ConfigChooser2 {
            return ConfigChooser2(SimpleConfig().let(block))
        }
    }
}
