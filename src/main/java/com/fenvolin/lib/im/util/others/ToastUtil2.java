/*
 * Shows Android toasts from a string resource id, from text, or from a format string with
 * arguments, each in one static call. Every overload ends in showToast(Context, CharSequence,
 * int), which makes and shows the toast. Overloads without a duration use Toast.LENGTH_SHORT, and
 * the formatting overloads run String.format first.
 */
package com.fenvolin.lib.im.util.others;

import android.content.Context;
import android.widget.Toast;

/*
 * 封装了一部分Toast API,创建Toast更加方便.
 */
public class ToastUtil2{

      /**
       * Throwing here stops instances even when the constructor is reached through reflection.
       */
      private ToastUtil2() {
            /* cannot be instantiated */
            throw new AssertionError();
      }

      /**
        * 通过资源文件id显示Toast，默认时长为Toast.LENGTH_SHORT
        * @param resId
        */
       public static void showToast(Context context, int resId) {
            // getText returns a CharSequence, so styled resource text keeps its spans, while the
            // formatting overloads below need getString.
            showToast(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
       }

       /**
        * 通过资源文件id显示Toast
        * @param resId
        * @param duration
        */
       public static void showToast(Context context, int resId, int duration) {
            showToast(context, context.getResources().getText(resId), duration);
       }


      /**
       * 默认Toast的时长为Toast.LENGTH_SHORT.
       * @param text
       */
      public static void showToast(Context context, CharSequence text) {
            // A lone String argument lands here, not in the format overload, because Java tries
            // non-varargs overloads first, so a "%" in it is shown as typed.
            showToast(context, text, Toast.LENGTH_SHORT);
      }



      /**
       * 通过内容展示Toast.
       * @param text
       * @param duration
       */
      public static void showToast(Context context, CharSequence text, int duration) {
            // The only place a Toast is built; the other overloads feed it.
            Toast.makeText(context, text, duration).show();
      }

      //支持格式化字符串

      /**
       * 默认Toast的时长为Toast.LENGTH_SHORT.
       * 支持格式化字符串
       * @param resId
       * @param args
       */
      public static void showToast(Context context, int resId, Object... args) {
            // With (context, resId, 5) Java picks the (int, int) overload, so a single int
            // argument is taken as a duration and not as a format argument.
            showToast(context, String.format(context.getResources().getString(resId), args), Toast.LENGTH_SHORT);
      }

      public static void showToast(Context context, String format, Object... args) {
            showToast(context, String.format(format, args), Toast.LENGTH_SHORT);
      }

      /**
       * 支持格式化字符串
       * @param resId
       * @param duration
       * @param args
       */
      public static void showToast(Context context, int resId, int duration, Object... args) {
            showToast(context, String.format(context.getResources().getString(resId), args), duration);
      }

      public static void showToast(Context context, String format, int duration,
                  Object... args) {
            // Likewise, (context, "x", 5) resolves to the CharSequence-and-duration overload, so a
            // single int after a String is never formatted.
            showToast(context, String.format(format, args), duration);
      }
}
