/*
 * Tells which device vendor this is by comparing the platform's Build.BRAND against a fixed set of
 * upper-case names. Each isX method passes its constant, read through the matching getter, to
 * matchesBrand.
 */
package framework.util3

import android.os.Build
import android.text.TextUtils

internal class RomUtils {
    companion object {
        /**
         * The constants are upper-case because matchesBrand compares them with the upper-cased
         * brand.
         */
        private val ROM_MIUI = "MIUI"
        private val ROM_EMUI = "EMUI"
        private val ROM_FLYME = "FLYME"
        private val ROM_OPPO = "OPPO"
        private val ROM_SMARTISAN = "SMARTISAN"
        private val ROM_VIVO = "VIVO"
        private val ROM_QIKU = "QIKU"
        private val ROM_LENOVO = "LENOVO"
        private val ROM_SAMSUNG = "SAMSUNG"

        fun getRomMiui(): String {
            return ROM_MIUI
        }

        fun getRomEmui(): String {
            return ROM_EMUI
        }

        fun getRomFlyme(): String {
            return ROM_FLYME
        }

        fun getRomOppo(): String {
            return ROM_OPPO
        }

        fun getRomSmartisan(): String {
            return ROM_SMARTISAN
        }

        fun getRomVivo(): String {
            return ROM_VIVO
        }

        fun getRomQiku(): String {
            return ROM_QIKU
        }

        fun getRomLenovo(): String {
            return ROM_LENOVO
        }

        fun getRomSamsung(): String {
            return ROM_SAMSUNG
        }

        fun isEmui(): Boolean {
            return matchesBrand(getRomEmui())
        }

        fun isMiui(): Boolean {
            return matchesBrand(getRomMiui())
        }

        fun isVivo(): Boolean {
            return matchesBrand(getRomVivo())
        }

        fun isOppo(): Boolean {
            return matchesBrand(getRomOppo())
        }

        fun isFlyme(): Boolean {
            return matchesBrand(getRomFlyme())
        }

        fun isQiku(): Boolean {
            // Also true when the brand is 360.
            return matchesBrand(getRomQiku()) ||
                    matchesBrand("360")
        }

        fun isSmartisan(): Boolean {
            return matchesBrand(getRomSmartisan())
        }

        fun isLenovo(): Boolean {
            return matchesBrand(getRomLenovo())
        }

        fun isSamsung(): Boolean {
            return matchesBrand(getRomSamsung())
        }

        fun matchesBrand(rom: String): Boolean {
            // The brand is upper-cased and must equal the name exactly, so a brand of vivo matches
            // VIVO, but a brand that only contains the name does not. An empty name is always
            // false.
            return !TextUtils.isEmpty(rom) && Build.BRAND.toUpperCase() == rom
        }
    }
}
