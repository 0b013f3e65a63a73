package com.jalnelix.android.lib.media.image.ucrop

import android.app.Activity
import android.view.View

/**
 * The crop edit page's back button: leaves the page without a result.
 */
object BackClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        (v.context as? Activity)?.run {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}

/**
 * The crop edit page's done button: leaves the page with RESULT_OK.
 */
object DoneClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        (v.context as? Activity)?.run {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
