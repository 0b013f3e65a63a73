/*
 * Single-method listener; onComplete signals that some event has finished.
 */
package melrelor.listener

/**
 * 简单事件监听
 */
interface SimpleListener {

    fun onComplete()

}
