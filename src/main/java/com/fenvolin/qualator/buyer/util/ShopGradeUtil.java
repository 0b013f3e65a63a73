package com.fenvolin.qualator.buyer.util;

import com.fenvolin.qualator.buyer.R;

/**
 * A shop's grade shown as stars: grades 1 to 5 give one to five stars, and each further five
 * start again at one (0 or less gives none).
 */
public class ShopGradeUtil {

    public static int getGradeStarCount(int grade) {
        return grade <= 0 ? 0 : (grade - 1) % 5 + 1;
    }

    public static int getGradeIcon(int grade) {
        return R.drawable.lib_im_ic_chat_evaluate_star_light;
    }
}
