/*
 * Helpers for button styling: a solid rounded shape, a pressed versus unpressed color list, and a
 * tinted wrapper around a drawable.
 */
package melrelor.comment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.jalnelix.android.wdb.business.tool.AppUtil;

public class DrawableUtil {

    /**
     * The int is set directly as the fill color, so it must be a color value; corners are 4 dp
     * converted to pixels.
     */
    public static GradientDrawable createRoundedBackground(Context context, int colorResId) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(colorResId);
        background.setCornerRadius(AppUtil.DensityUtil.dip2px(context, 4.0F));
        return background;
    }

    public static ColorStateList createPressedColorStateList(int normalColor, int pressedColor) {
        int[] colors = new int[] { normalColor, pressedColor };
        int[][] states  = new int[][] {
                new int[] { -android.R.attr.state_pressed }, // 未按下状态
                new int[] { android.R.attr.state_pressed }   // 按下状态
        };

        return new ColorStateList(states, colors);
    }

    public static Drawable tintDrawable(Drawable drawable, int colorResId) {
        // mutate keeps the tint off other drawables sharing the same state; SRC_IN repaints the
        // shape in the tint while keeping its alpha.
        Drawable originalDrawable = drawable.mutate();
        Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);
        ColorStateList colorStateList = ColorStateList.valueOf(colorResId);
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);

        DrawableCompat.setTintList(wrappedDrawable, colorStateList);

        return wrappedDrawable;
    }
}
