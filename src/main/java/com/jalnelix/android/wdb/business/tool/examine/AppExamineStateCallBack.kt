package com.jalnelix.android.wdb.business.tool.examine

/** Told when the app's store review state changes. */
interface AppExamineStateCallBack {
    fun onExamineStateChange(examine: Boolean)
}
