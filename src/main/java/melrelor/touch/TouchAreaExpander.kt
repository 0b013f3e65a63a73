/*
 * Grows the tap area of child views by adding TouchDelegates to one shared CompositeTouchDelegate
 * and installing it on each view's parent. The work runs in a post on the parent, so the view's
 * hit rect is read on a later message-queue pass.
 */
package melrelor.touch

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup

class TouchAreaExpander {

    private val compositeDelegate: CompositeTouchDelegate

    constructor(viewGroup: ViewGroup) {
        compositeDelegate = CompositeTouchDelegate(viewGroup)
    }

    constructor(view: View) {
        // This constructor requires view.parent to be a View; the cast throws otherwise.
        compositeDelegate = CompositeTouchDelegate(view.parent as View)
    }

    fun expandTouchArea(view: View?, size: Int) {
        expandTouchArea(view, size, size, size, size)
    }

    fun expandTouchArea(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        if (view == null) {
            throw RuntimeException("view cannot be null.")
        }
        val parent = view.parent as ViewGroup
        parent.post {
            val rect = Rect()
            view.isEnabled = true
            // For example, a hit rect of (100,100,140,140) expanded by 20 on each side becomes
            // (80,80,160,160).
            view.getHitRect(rect)
            rect.left -= left  // 向左扩大
            rect.top -= top  // 向上扩大
            rect.right += right  // 向右扩大
            rect.bottom += bottom //向下扩大
            val expandDelegate = TouchDelegate(rect, view)
            compositeDelegate.addDelegate(expandDelegate)
            if (View::class.java.isInstance(parent)) {
                parent.touchDelegate = compositeDelegate
            }
        }
    }

    fun resetTouchArea(view: View?) {
        if (view == null) {
            throw RuntimeException("view cannot be null.")
        }
        val parent = view.parent as ViewGroup
        parent.post {
            // An empty rect contains no point, so this delegate never takes a DOWN; delegates
            // added earlier stay in the list.
            val rect = Rect().apply {
                setEmpty()
            }
            val expandDelegate = TouchDelegate(rect, view)
            compositeDelegate.addDelegate(expandDelegate)
            if (View::class.java.isInstance(parent)) {
                parent.touchDelegate = compositeDelegate
            }
        }
    }

}
