/*
 * Keeps process-wide state for the privacy dialog: one object holds the current action listener,
 * the attached FragmentActivity and one shared DialogStateHolder, with clear methods that drop the
 * references.
 */
package com.fenvolin.qualator.buyer.dialog

import androidx.fragment.app.FragmentActivity

/**
 * Function:弹窗关系保持关系
 */
class DialogStateHolder {

    object DialogState {

        var listener: PrivacyDialog.PrivacyActionListener? = null

        var activity: FragmentActivity? = null
            private set

        fun attachActivity(activity: FragmentActivity) {
            this.activity = activity
        }

        fun getHolder(): DialogStateHolder {
            return holderLazy.value
        }

        /**
         * Built on the first getHolder call; lazy's default synchronized mode gives every thread
         * the same instance.
         */
        private val holderLazy: Lazy<DialogStateHolder> = lazy {
            DialogStateHolder()
        }

        fun clearListener() {
            this.listener = null
        }

        fun clearActivity() {
            this.activity = null
        }

    }

}
