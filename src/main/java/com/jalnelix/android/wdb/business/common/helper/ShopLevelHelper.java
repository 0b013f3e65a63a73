/*
 * Turns a shop grade into a tier icon and a count of repeated icons, then fills a container with
 * that many ImageViews. Grades run in steps of five: 1–5 red, 6–10 blue, 11–15 cap and 16–20
 * crown, with the count going 1 to 5 within each step.
 */
package com.jalnelix.android.wdb.business.common.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.wdb.business.common.R;

public class ShopLevelHelper {

    private static final int STEP = 5;

    /**
     * @param grade 等级
     * @return 图片资源
     */
    public static int getWeiShopGradeDrawable(int grade) {
        // Ceiling division by STEP: grade 7 gives (7+4)/5 = 2, which is blue. Grade 0 gives stage
        // 0, which matches no case, so 0 is returned.
        int stage = (grade + STEP - 1) / STEP;
        int weiShopGradeDrawable = 0;
        switch (stage) {
            case 4:
                weiShopGradeDrawable = R.drawable.wdb_common_shop_icon_crown;
                break;
            case 3:
                weiShopGradeDrawable = R.drawable.wdb_common_shop_icon_cap;
                break;
            case 2:
                weiShopGradeDrawable = R.drawable.wdb_common_shop_icon_blue;
                break;
            case 1:
                weiShopGradeDrawable = R.drawable.wdb_common_shop_icon_red;
                break;
        }

        return weiShopGradeDrawable;
    }

    /**
     * @param grade 等级
     * @return 等级图标个数
     */
    public static int getGradeDrawableCount(int grade) {
        // Grade 7 gives 6%5+1 = 2 icons, and grade 10 gives 5. Java's remainder keeps the sign, so
        // grade 0 gives 0 and negative grades give 0 or less, which setShopLevel treats as "hide".
        return (grade - 1) % 5 + 1;
    }

    public static void setShopLevel(int grade, ViewGroup container) {
        // The default icon size is 14dp, converted to pixels for the container's screen.
        setShopLevel(grade, container, DensityUtils.dip2px(container.getContext(), 14));
    }

    /** Shows the grade's icons, each length pixels square. */
    public static void setShopLevel(int grade, ViewGroup container, int length) {
        // Clearing first keeps repeated calls from piling up icons.
        container.removeAllViews();
        int gradeDrawableCount = getGradeDrawableCount(grade);
        // A non-positive count hides the container after it has been emptied.
        if (gradeDrawableCount <= 0) {
            container.setVisibility(View.GONE);
            return;
        }
        int drawable = getWeiShopGradeDrawable(grade);
        Context context = container.getContext();
        for (int i = 0; i < gradeDrawableCount; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(drawable);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(length, length);
            container.addView(imageView, layoutParams);
        }
        container.setVisibility(View.VISIBLE);
    }

}
