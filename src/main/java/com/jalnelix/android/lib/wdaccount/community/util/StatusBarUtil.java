/*
 * Controls an Activity's status bar on API 21 and above in two styles. The "color" style clears
 * the layout-fullscreen flags, removes any overlay and paints the window's status bar color
 * directly. The "overlay" style makes the bar transparent, lets content lay out under it and shows
 * a status-bar-high View, with the requested background, inside android.R.id.content. Both styles
 * find that one View by translucentViewId: the color path removes it, and the overlay path reuses
 * or creates it. On API 23+, the light and default variants also set or clear dark status bar
 * icons through SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and two reflective hooks whose failures are
 * ignored.
 */
package com.jalnelix.android.lib.wdaccount.community.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.wdaccount.ui.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * android状态栏透明设置
 */
public class StatusBarUtil {

  private static final int colorWhite = 0xffffffff;
  private static final int colorBlack = 0xff000000;
  /**
   * ARGB black with alpha 0x30 (48 of 255), a dim tint used as the pre-API-23 overlay color.
   */
  private static final int colorTranslucent = 0x30000000;

  /**
   * The overlay View carries this id, and both addOverlayView and removeOverlayView look it up by
   * it, so these helpers add at most one overlay per content view.
   */
  private static final int translucentViewId = R.id.wdb_tool_translucent_view;

  /**
   * 移除覆盖视图，直接设置状态栏颜色
   */
  public static void setStatusBarColor2(Activity activity, int color) {
    // Window.setStatusBarColor exists only from API 21, so below that these entry points return
    // without changing anything.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    // The overlay from an earlier overlay-style call is removed first, otherwise it would keep
    // covering the newly colored bar.
    removeOverlayView(activity);
    setStatusBarColorFlags(activity, color);
  }

  /**
   * 显示白底状态栏，布局延伸到状态栏下
   */
  public static void setStatusBarOverlayWhite(Activity activity) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    setStatusBarOverlay(activity, colorWhite);
  }

  /**
   * 显示彩色状态栏
   */
  public static void setStatusBarOverlay(Activity activity, int color) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    // Fullscreen layout lets content draw under the now transparent bar, and the overlay View then
    // supplies the visible color.
    setStatusBarFullscreen(activity);
    addOverlayView(activity, color);
  }

  /**
   * 白底状态栏，6.0 以上显示黑色文字
   */
  public static void setStatusBarTransparentWhite(Activity activity) {
    // colorBlack is the fallback for API 21-22, so the bar there is black rather than white.
    setStatusBarTransparent(activity, colorWhite);
  }

  /**
   * 1.目前不设置半透明的状态栏 2.显示状态栏的底色 3.6.0具有黑色文字的功能。
   */
  public static void setStatusBarTransparent(Activity activity, int color) {
    setStatusBarLightMode(activity, color, colorBlack);
  }

  /**
   * 版本 >= 6.0 显示 mayColor 及黑色文字，低版本显示 otherColor
   */
  public static void setStatusBarLightMode(Activity activity, int mayColor, int otherColor) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    // On API 23+ the icons are darkened and mayColor is used, while API 21-22 get otherColor with
    // no icon change. For example, setStatusBarTransparentWhite gives a white bar with dark icons
    // on API 23 and a black bar on API 22.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //meizu dark
      setMeizuDarkIcon(activity.getWindow(), true);
      // miui dark
      setMiuiDarkIcon(activity.getWindow(), true);

      //android 6.0 黑色文字
      View decor = activity.getWindow().getDecorView();
      // OR-ing keeps the other system UI flags already set on the decor view.
      decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

      setStatusBarColor2(activity, mayColor);
    } else {
      setStatusBarColor2(activity, otherColor);
    }
  }

  /**
   * 1.版本 >= 5.0,需要设置布局为fullscreen模式 2.显示状态栏覆盖视图 3.版本 >=
   * 6.0,还要显示黑色文字
   */
  public static void setStatusBarOverlayTranslucent(Activity activity, int defaultMayColor) {
    // On API 23+ the overlay uses defaultMayColor with dark icons; below that it uses
    // colorTranslucent over the transparent bar.
    setStatusBarOverlayMode(activity, defaultMayColor, colorTranslucent);
  }

  /**
   * 状态栏黑色文字
   */
  public static void setStatusBarOverlayMode(Activity activity, int mayColor, int otherColor) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    // Starts as the pre-API-23 color and is replaced by mayColor only where dark icons can be
    // turned on.
    int resultColor = otherColor;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //meizu dark
      setMeizuDarkIcon(activity.getWindow(), true);
      // miui dark
      setMiuiDarkIcon(activity.getWindow(), true);

      //android 6.0 黑色文字
      View decor = activity.getWindow().getDecorView();
      decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

      resultColor = mayColor;
    }
    // Unlike setStatusBarLightMode, this keeps the layout fullscreen and shows the color through
    // the overlay View.
    setStatusBarOverlay(activity, resultColor);
  }

  /**
   * Reverse of setStatusBarLightMode: on API 23+ it clears the dark-icon settings and colors the
   * bar directly with mayColor, and on API 21-22 it uses otherColor.
   */
  public static void setStatusBarDefaultMode(Activity activity, int mayColor, int otherColor) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //meizu dark
      setMeizuDarkIcon(activity.getWindow(), false);
      // miui dark
      setMiuiDarkIcon(activity.getWindow(), false);

      //android 6.0
      Window window = activity.getWindow();
      // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the color given to
      // setStatusBarColor.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      int decorFitsFlags = window.getDecorView().getSystemUiVisibility();
      // Clears only the light-status-bar bit so the icons turn light again, leaving every other
      // flag as it was.
      decorFitsFlags = decorFitsFlags & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      window.getDecorView().setSystemUiVisibility(decorFitsFlags);

      setStatusBarColor2(activity, mayColor);
    } else {
      setStatusBarColor2(activity, otherColor);
    }
  }

  /**
   * 恢复外部界面的状态栏: 1.版本 >= 5.0 2.版本 >= 6.0
   */
  public static void setStatusBarDefaultOverlay(Activity activity, int videoTransColor) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //meizu dark
      setMeizuDarkIcon(activity.getWindow(), false);
      // miui dark
      setMiuiDarkIcon(activity.getWindow(), false);

      //android 6.0
      Window window = activity.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      int decorFitsFlags = window.getDecorView().getSystemUiVisibility();
      decorFitsFlags = decorFitsFlags & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      window.getDecorView().setSystemUiVisibility(decorFitsFlags);
    }
    // This also runs on API 21-22, where the icon settings are left untouched and only the overlay
    // color is applied.
    setStatusBarOverlay(activity, videoTransColor);
  }

  /**
   * Moves a view's content below the status bar by adding the bar height to its top padding. For a
   * fixed pixel height, the height grows by the same amount so the original content area is kept.
   * E.g. a 56px view with a 24px bar gets 24px more top padding and becomes 80px tall.
   * MATCH_PARENT and WRAP_CONTENT are negative sentinel values and are left unchanged.
   */
  public static void addStatusBarPadding(View view) {
    if (view == null) {
      return;
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return;
    }
    int statusBarHeight = getStatusBarHeight(view.getContext());
    view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop() + getStatusBarHeight(view.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    if (lp == null) {
      return;
    }
    if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT
        || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
      return;
    }

    lp.height += statusBarHeight;

  }

  /**
   * 设置 Activity 的 statusBar 为全屏模式
   */
  @Deprecated
  public static void setStatusBarFullscreen(Activity activity) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    Window window = activity.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // A transparent bar color plus LAYOUT_STABLE and LAYOUT_FULLSCREEN let the content extend
    // under the status bar while the bar stays visible.
    window.setStatusBarColor(Color.TRANSPARENT);

    // 先获取到 viewGroup 的属性
    View viewGroup = activity.getWindow().getDecorView();
    int systemUiVisibility = viewGroup.getSystemUiVisibility();

    // 为 viewGroup 设置属性
    systemUiVisibility = addFlag(systemUiVisibility, View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    systemUiVisibility = addFlag(systemUiVisibility, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    viewGroup.setSystemUiVisibility(systemUiVisibility);
  }

  public static int getStatusBarHeight(Context context) {
    // Looks up the platform's status_bar_height dimension by name and returns it in pixels.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return context.getResources().getDimensionPixelSize(resourceId);
  }


  /**
   * Reuses an existing overlay View found by id, making it visible if it is GONE and recoloring
   * it, so repeated calls don't stack views; otherwise it creates a new one.
   */
  private static void addOverlayView(Activity activity, int color) {
    ViewGroup contentView = activity.findViewById(android.R.id.content);
    View topTranslucentView = contentView.findViewById(translucentViewId);
    if (topTranslucentView != null) {
      if (topTranslucentView.getVisibility() == View.GONE) {
        topTranslucentView.setVisibility(View.VISIBLE);
      }
      topTranslucentView.setBackgroundColor(color);
    } else {
      // addView without an index puts the overlay last, so it draws above the content view's
      // earlier children.
      contentView.addView(createOverlayView(activity, color));
    }
  }

  /**
   * Only the view with translucentViewId is removed, and nothing happens when no overlay exists.
   */
  private static void removeOverlayView(Activity activity) {
    ViewGroup contentView = activity.findViewById(android.R.id.content);
    View topTranslucentView = contentView.findViewById(translucentViewId);
    if (topTranslucentView != null) {
      contentView.removeView(topTranslucentView);
    }
  }

  private static void enableFitsSystemWindows(Activity activity) {
    setChildrenFitsSystemWindows(activity, true);
  }

  /**
   * Sets fitsSystemWindows on each direct child of the content view that is itself a ViewGroup;
   * plain View children are skipped.
   */
  private static void setChildrenFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
    ViewGroup viewGroup = activity.findViewById(android.R.id.content);
    int count = viewGroup.getChildCount();
    for (int i = 0; i < count; i++) {
      View view = viewGroup.getChildAt(i);
      if (view instanceof ViewGroup) {
        view.setFitsSystemWindows(fitSystemWindows);
      }
    }
  }

  /**
   * Color style: clears the two layout flags that setStatusBarFullscreen sets, so content lays out
   * below the bar again, and paints the bar with the given color.
   */
  private static void setStatusBarColorFlags(Activity activity, int color) {
    Window window = activity.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(color);

    // 先获取到 viewGroup 的属性
    View viewGroup = activity.getWindow().getDecorView();
    int systemUiVisibility = viewGroup.getSystemUiVisibility();

    // 为 viewGroup 设置属性
    systemUiVisibility = removeFlag(systemUiVisibility, View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    systemUiVisibility = removeFlag(systemUiVisibility, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    viewGroup.setSystemUiVisibility(systemUiVisibility);
  }

  private static View createOverlayView(Activity activity, int color) {
    View view = new View(activity);
    // The overlay spans the full width and is exactly one status bar tall, and it carries
    // translucentViewId so later calls can find it.
    int height = getStatusBarHeight(activity);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, height);
    view.setLayoutParams(layoutParams);
    view.setBackgroundColor(color);
    view.setId(translucentViewId);
    return view;
  }

  /**
   * 设置魅族状态栏黑色字体图标
   *
   * @param dark 是否把状态栏文字及图标颜色设置为深色
   * @return boolean 成功执行返回true
   */
  private static boolean setMeizuDarkIcon(Window window, boolean dark) {
    // Reads a hidden static flag bit and a hidden int field of WindowManager.LayoutParams through
    // reflection. It then sets or clears that bit and reapplies the window attributes. Where those
    // fields don't exist the lookup throws, the catch swallows the exception and false is
    // returned.
    boolean result = false;
    if (window != null) {
      try {
        WindowManager.LayoutParams lp = window.getAttributes();
        Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);
        // getInt(null) reads the static bit, while the instance field is read from this window's
        // own params.
        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);
        if (dark) {
          value |= bit;
        } else {
          value &= ~bit;
        }
        meizuFlags.setInt(lp, value);
        window.setAttributes(lp);
        result = true;
      } catch (Exception e) {

      }
    }
    return result;
  }

  /**
   * 设置 MIUI 状态栏黑色字体图标
   *
   * @param dark 是否把状态栏文字及图标颜色设置为深色
   * @return boolean 成功执行返回true
   */
  @SuppressWarnings("rawtypes")
  private static boolean setMiuiDarkIcon(Window window, boolean dark) {
    // Loads a hidden LayoutParams class by name and reads an extra-flag constant from it. It then
    // calls the window's setExtraFlags with that constant as the second argument, passing the
    // constant as the first argument to set dark icons or 0 to clear them. A missing class, field
    // or method ends in the catch and returns false.
    boolean result = false;
    if (window != null) {
      Class clazz = window.getClass();
      try {
        int darkModeFlag = 0;
        Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        // The field is static, so the object passed to getInt is ignored.
        darkModeFlag = field.getInt(layoutParams);
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        if (dark) {
          //状态栏透明且黑色字体
          extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
        } else {
          //清除黑色字体
          extraFlagField.invoke(window, 0, darkModeFlag);
        }
        result = true;
      } catch (Exception e) {

      }
    }
    return result;
  }

  private static int addFlag(int value, int flag) {
    // The result always has flag set and other bits unchanged, e.g. value 0b0101 with flag 0b0010
    // gives 0b0111.
    return (value & (~flag)) | flag;
  }

  private static int removeFlag(int value, int flag) {
    // E.g. value 0b0111 with flag 0b0010 gives 0b0101; if the flag bit is already clear, value is
    // returned unchanged.
    return value & (~flag);
  }

}
