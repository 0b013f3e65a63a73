/*
 * Fans one parent's touch stream out to several TouchDelegates. On ACTION_DOWN each registered
 * delegate is asked in order, and the first one that handles the event becomes active. MOVE goes
 * only to that delegate, while UP or CANCEL go to it and then clear it.
 */
package melrelor.touch

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/**
 * The superclass gets empty bounds, so all hit testing comes from the added delegates.
 */
class CompositeTouchDelegate(
    delegateView: View
) : TouchDelegate(
    emptyBounds, delegateView
) {
    companion object {
        private val emptyBounds = Rect(0, 0, 0, 0)
    }

    private var delegates: ArrayList<TouchDelegate>? = null
    private var activeDelegate: TouchDelegate? = null

    fun addDelegate(delegate: TouchDelegate?) {
        delegates = (delegates ?: ArrayList()).apply {
            add(delegate!!)
        }
    }

    /**
     * The list is dropped once it is empty, so onTouchEvent then finds no delegates on DOWN until
     * addDelegate runs again.
     */
    fun removeDelegate(delegate: TouchDelegate?) {
        delegates?.remove(delegate)
        if (delegates?.isEmpty() == true) {
            delegates = null
        }
    }

    fun clearDelegates() {
        delegates?.clear()
        activeDelegate = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val active = when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                delegates?.forEach {
                    val handled = it.onTouchEvent(event)
                    if (handled) {
                        activeDelegate = it
                        return true
                    }
                }
                return false
            }
            // the gesture ends: release the active delegate before forwarding the event
            MotionEvent.ACTION_UP -> {
                activeDelegate.also {
                    activeDelegate = null
                }
            }
            MotionEvent.ACTION_MOVE -> {
                activeDelegate
            }
            MotionEvent.ACTION_CANCEL -> {
                activeDelegate.also {
                    activeDelegate = null
                }
            }
            else -> {
                // event.action keeps pointer-index bits, so multi-touch actions land here and
                // return false.
                null
            }
        }
        return if (active != null) {
            active.onTouchEvent(event)
        } else {
            false
        }
    }
}
