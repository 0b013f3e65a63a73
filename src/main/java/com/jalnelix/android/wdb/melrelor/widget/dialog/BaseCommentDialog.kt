/*
 * Base for bottom-sheet comment dialogs. It adds a hook that runs after every dismiss, plus a
 * dismiss method that callbacks can call late.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog

import android.content.Context
import android.content.DialogInterface

import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetCustomDialog

abstract class BaseCommentDialog(context: Context) : BottomSheetCustomDialog(context) {
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
    }

    /**
     * Dismisses only while the dialog is showing, and swallows any exception that dismiss throws.
     */
    protected fun dismissSafely(){
        try {
            if(isShowing){
                dismiss()
            }
        }catch (e:Exception){

        }
    }

    override fun dismiss() {
        super.dismiss()
        onDismissed()
    }

    protected open fun onDismissed(){

    }
}
