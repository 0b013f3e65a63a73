/*
 * Holds a fixed category name string in the companion of a nested Category interface.
 */
package com.jalnelix.android.lib.startup.api.util

class Constants {
    interface Category {
        companion object {
            val categoryName: String = "category_outer_chain"
        }
    }
}
