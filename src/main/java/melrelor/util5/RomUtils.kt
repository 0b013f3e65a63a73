/*
 * Tells which phone maker a device comes from by upper-casing Build.BRAND and comparing it exactly
 * with one of the name constants. Each isX() is matchesBrand called with its constant.
 */
package melrelor.util5

import android.os.Build
import android.text.TextUtils

class RomUtils {

    companion object RomChecker {
        val miui: String = "MIUI"
        val emui: String = "EMUI"
        val flyme: String = "FLYME"
        val oppo: String = "OPPO"
        val smartisan: String = "SMARTISAN"
        val vivo: String = "VIVO"
        val qiku: String = "QIKU"
        val lenovo: String = "LENOVO"
        val samsung: String = "SAMSUNG"

        fun isEmui(): Boolean {
            return matchesBrand(emui)
        }
        fun isMiui(): Boolean {
            return matchesBrand(miui)
        }

        fun isVivo(): Boolean {
            return matchesBrand(vivo)
        }

        fun isOppo(): Boolean {
            return matchesBrand(oppo)
        }

        fun isFlyme(): Boolean {
            return matchesBrand(flyme)
        }

        /**
         * Accepts either of two brand strings.
         */
        fun isQihoo(): Boolean {
            return matchesBrand(qiku) || matchesBrand("360")
        }

        fun isSmartisan(): Boolean {
            return matchesBrand(smartisan)
        }

        fun isLenovo(): Boolean {
            return matchesBrand(lenovo)
        }

        fun isSamsung(): Boolean {
            return matchesBrand(samsung)
        }

        /**
         * An empty name never matches. The comparison is on the whole string, so a lower-case
         * brand matches its upper-case constant, but a brand that merely contains the name does
         * not.
         */
        fun matchesBrand(rom: String): Boolean {
            if (TextUtils.isEmpty(rom)) {
                return false
            }
            // uppercase() uses the root locale, so the result does not depend on the device
            // language.
            val firm = Build.BRAND.uppercase()
            return firm == rom
        }
    }
}
