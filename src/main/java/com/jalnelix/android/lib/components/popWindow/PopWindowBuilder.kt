/*
 * Builds a PopMenu for an anchor view from a PopParams description, choosing between a menu list
 * and a text tip as the content. build() sets the width for menus, creates the content view, wraps
 * it in a shadow container and hands both the container and the params to the PopMenu. The
 * listeners must be set before build(), because it reads them at that point. PopParams holds every
 * style option and has factory presets for dark and light tips and for text or icon menus.
 */
package com.jalnelix.android.lib.components.popWindow

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.PopupWindow
import com.jalnelix.android.lib.components.popWindow.view.ArrowView
import com.jalnelix.android.lib.components.popWindow.view.PopMenuView
import com.jalnelix.android.lib.components.popWindow.view.PopTipView
import com.jalnelix.android.lib.components.popWindow.view.PopWithShadowView
import kotlin.ranges.coerceAtLeast

class PopWindowBuilder(var context: Context, var popParams: PopParams) {

  /**
   * Both listeners are optional; build() passes on only those that are set.
   */
  private var onMenuItemClickListener: OnMenuItemClickListener? = null

  private var onDismissListener: PopupWindow.OnDismissListener? = null

  fun setOnMenuItemClickListener(onMenuItemClickListener: OnMenuItemClickListener): PopWindowBuilder {
    this.onMenuItemClickListener = onMenuItemClickListener
    return this
  }

  fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener): PopWindowBuilder {
    this.onDismissListener = onDismissListener
    return this
  }

  fun build(view: View): PopMenu {
    val pop = PopMenu(context, view)
    onDismissListener?.let {
      pop.setOnNewDismissListener(it)
    }
    var popWithShadowView: ArrowView? = null
    // The width is chosen from the first item only; a list whose first item is an IconMenuItem
    // gets PopPositioner.maxWidth, and any other list gets PopPositioner.maxHeight.
    if (popParams.menuItems?.isNotEmpty() == true) {
      if (popParams.menuItems!![0] is IconMenuItem) {
        pop.setWidth(PopPositioner.maxWidth)
      }
      else {
        pop.setWidth(PopPositioner.maxHeight)
      }
    }
    // A non-empty menu list takes priority over tip text; if there are neither, the PopMenu is
    // returned with no content view set.
    if (popParams.menuItems?.isNotEmpty() == true) {
      popWithShadowView = PopMenuView(context, popParams.menuItems, onMenuItemClickListener, pop)
    }
    else if (!popParams.tip.isNullOrEmpty()) {
      popWithShadowView = PopTipView(context, popParams, onMenuItemClickListener)
    }

    popWithShadowView?.let {
      val shadowView = PopWithShadowView(it, context)
      // Only tips use bgColor and may drop the shadow background; menu views keep the container's
      // default paint.
      if (it is PopTipView) {
        shadowView.setPaintColor(popParams.bgColor)
        if (!popParams.withShadowBorder) {
          shadowView.clearBackground()
        }
      }
      // This writes back into the shared popParams, so a negative padding stays at 0 for any later
      // build with the same params; the value is in dp and converted to pixels just after.
      popParams.innerPadding = popParams.innerPadding.coerceAtLeast(0f)
      shadowView.setInnerPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popParams.innerPadding, Resources.getSystem().displayMetrics))
      pop.setPopView(shadowView, popParams)
    }
    return pop
  }


  interface OnMenuItemClickListener {
    fun onMenuItemClick(menuItem: MenuItem2, position: Int)
  }

  open class MenuItem2(var text: String)
  class IconMenuItem(var icon: String, var hasPoint: Boolean = false, var pointNum: Int = 0, text: String) : MenuItem2(text)

  class PopParams(
    var tip: String? = null,
    var hasClose: Boolean = true,
    var textColor: Int = Color.BLACK,
    var iconString: String = "&#xe738;",
    var iconColor: Int = Color.BLACK,
    var bgColor: Int = Color.WHITE,
    var duration: Long = 1000L, var hasMark: Boolean = true, var supportOutSideClose: Boolean = false,
    var menuItems: List<MenuItem2>? = null,
    var inSide: Boolean = false,
    var leftIconString: String? = null,//图标
    var leftIconColor: Int = Color.WHITE, var withShadowBorder: Boolean = true, var innerPadding: Float = 12f,var arrowDirectionOffset: Int = 0,
  ) {

    /**
     * Being a menu means having at least one item, the same test build() uses to pick PopMenuView.
     */
    val isMenuPop: Boolean
      get() = menuItems?.isNotEmpty() == true


    /**
     * Menus can always be closed by touching outside; tips can be closed this way only when
     * supportOutSideClose is set.
     */
    val isSupportOutSideClose: Boolean
      get() = isMenuPop || supportOutSideClose

    val isTipPop: Boolean
      get() = !tip.isNullOrEmpty()

    companion object {

      /**
       * 黑底提示
       */
      fun buildBlackBg(tip: String, hasClose: Boolean = false, duration: Long = 1000L): PopParams {
        // Presets for tips differ only in colors, border and whether there is a close icon;
        // hasMark is turned off in both, while the menu presets keep the defaults apart from
        // hasClose.
        return PopParams(tip, hasClose = hasClose, textColor = Color.WHITE,
          iconColor = Color.parseColor("#66ffffff"), bgColor = Color.parseColor("#E6000000"),
          duration = duration, hasMark = false, withShadowBorder = false).apply {
          this.leftIconColor = Color.parseColor("#66ffffff")
        }
      }

      /**
       * 白底提示
       */
      fun buildWhitBg(tip: String, hasClose: Boolean = false, duration: Long = 1000L): PopParams {
        return PopParams(tip, hasClose = hasClose, textColor = Color.BLACK,
          iconColor = Color.parseColor("#FFC0C0C0"), bgColor = Color.WHITE,
          duration = duration, hasMark = false).apply { this.leftIconColor = Color.BLACK }
      }

      fun buildTextMenu(menuItems: List<MenuItem2>): PopParams {
        return PopParams(hasClose = true, menuItems = menuItems)
      }

      fun buildIconMenu(menuItems: List<IconMenuItem>): PopParams {
        return PopParams(hasClose = true, menuItems = menuItems)
      }

    }
  }

}
