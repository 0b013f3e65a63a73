/*
 * Keeps one lazily built PrivacyAuthorManager and a shared, settable privacy-dialog listener.
 */
package com.fenvolin.qualator.buyer.dialog

class PrivacyAuthorManager {

    object Singleton {
        val instance: PrivacyAuthorManager by lazy {
            PrivacyAuthorManager()
        }

        /**
         * Null until some caller assigns it, so readers must handle null.
         */
        var callback: PrivacyDialog.PrivacyActionListener? = null
    }
}
