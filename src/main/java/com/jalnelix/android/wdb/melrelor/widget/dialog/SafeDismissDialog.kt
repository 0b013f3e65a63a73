/*
 * Base class for the bottom-sheet dialogs here. It adds dismissSafely, which closes the dialog
 * only while it is showing and swallows any exception. It also adds an onDismissed hook that runs
 * after every dismiss call.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog

import android.content.Context
import android.content.DialogInterface
import melrelor.bottomsheet.BottomSheetAlertDialog

/**
 * 安全对话框基类
 *
 * 提供安全的dismiss机制：
 * 1. 仅在显示中时才dismiss
 * 2. 忽略dismiss过程中抛出的异常
 * 3. dismiss后自动回调onDismissed
 *
 * 使用方式：
 * ```
 * class MyDialog(context: Context) : SafeDismissDialog(context) {
 *     override fun onDismissed() {
 *         // 处理关闭逻辑
 *     }
 * }
 * ```
 */
abstract class SafeDismissDialog(context: Context) : BottomSheetAlertDialog(context) {

    /**
     * 安全关闭对话框
     *
     * 自动检查状态，防止异常
     */
    protected fun dismissSafely() {
        try {
            if (isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            // 忽略异常
        }
    }

    /**
     * 设置dismiss监听器，直接交给父类处理
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
    }

    /**
     * 重写dismiss方法，自动调用onDismissed回调
     */
    override fun dismiss() {
        super.dismiss()
        // This runs for any dismiss, including the cancel buttons' direct calls, but it is skipped
        // if super.dismiss throws.
        onDismissed()
    }

    /**
     * 对话框关闭后回调
     *
     * 子类可以重写此方法来处理特定的关闭逻辑
     */
    protected open fun onDismissed() {
        // 默认空实现，子类可重写
    }
}
