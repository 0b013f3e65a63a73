/*
 * Key of the LiveData message announcing that startup initialization has finished.
 */
package framework.launch

object ActionNames {

    // 初始化完成消息Action
    const val initializeFinishedAction = "ACTION_INITIALIZE_FINISHED"
}
