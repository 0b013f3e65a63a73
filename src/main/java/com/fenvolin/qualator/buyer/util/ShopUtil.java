/*
 * Turns a numeric shop grade into a row of badge icons and opens the configured shop-grade
 * introduction page. Grades come in tiers of five. getWeiShopGradeDrawable picks the icon for the
 * tier, getGradeDrawableCount says how many copies to show, and setShopLevel rebuilds a ViewGroup
 * with that many ImageViews. The intro URL comes from the "shop_grade_intro" config and is used
 * only when its is_active flag is true.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;

import org.json.JSONObject;

public class ShopUtil {
    private static final int STEP = 5;

    public static int getWeiShopGradeDrawable(int grade) {
        int res = 0;
        // Rounds the grade up to a tier: 1–5 is tier 1, 6–10 tier 2, up to 16–20 tier 4; 0 and
        // grades above 20 give resource 0.
        switch ((grade + STEP - 1) / STEP) {
            case 1:
                res = R.drawable.shop_icon_red;
                break;
            case 2:
                res = R.drawable.shop_icon_blue;
                break;
            case 3:
                res = R.drawable.shop_icon_cap;
                break;
            case 4:
                res = R.drawable.shop_icon_crown;
                break;
            default:
                res = 0;
                break;
        }
        return res;
    }

    public static int getGradeDrawableCount(int shop_level){
        // Position inside the tier: 7 gives (6%5)+1 = 2, 10 gives 5, 0 gives 0.
        return (shop_level-1)%STEP+1;
    }
    
    public static void setShopLevel(int shopLevel, ViewGroup levelView) {
        // Cleared first so repeated calls replace the icons rather than adding to them.
        levelView.removeAllViews();
        int shopLevelCount = getGradeDrawableCount(shopLevel);
        // Grade 0 gives a count of 0 and hides the row; grades above 20 still give a count, paired
        // with resource 0.
        if (shopLevelCount <= 0) {
            levelView.setVisibility(View.GONE);
        } else {
            int shopLevelDrawable = getWeiShopGradeDrawable(shopLevel);
            Context context = levelView.getContext();
            for (int i = 0; i < shopLevelCount; i++) {
                ImageView iv = new ImageView(context);
                iv.setImageResource(shopLevelDrawable);
                // Right padding spaces the repeated icons apart.
                iv.setPadding(0,0,context.getResources().getDimensionPixelSize(R.dimen.wdb_Level_margin),0);
                levelView.addView(iv);
            }
            levelView.setVisibility(View.VISIBLE);
        }
    }

    public static void showShopInfo(Context context,String shopID,String shopName) {
        String shopinfo_url = getShopInfoUrl();
        if(shopinfo_url != null) {
            // The shop id is appended directly, so the configured URL must end where the id
            // belongs.
            shopinfo_url += shopID ;
            if(!TextUtils.isEmpty(shopinfo_url)) {
                HybridRouter.openWebPage(context, shopinfo_url, shopName, null);
            }
        }
    }

    public static String getShopInfoUrl(){
        JSONObject json = getJsonFromConfigKey("shop_grade_intro");
        // With no config or an inactive flag, the method returns null and showShopInfo opens
        // nothing.
        if(json != null && json.optBoolean("is_active",false)){
            return json.optString("url");
        }
        return null;
    }


    private static JSONObject getJsonFromConfigKey(String key){
        return AppConfig.getConfigJson(key);
    }

}
