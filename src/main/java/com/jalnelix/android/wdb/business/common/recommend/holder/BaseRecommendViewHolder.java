/*
 * Base for recommend-feed view holders. Subclasses fill themselves from a RecommendItemModel
 * through two setData forms, one of which also takes a spacing flag. It also offers a helper that
 * walks a view's context chain to its AppCompatActivity, and a static builder for small coloured
 * tag labels.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public abstract class BaseRecommendViewHolder extends BaseViewHolder {

    public BaseRecommendViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(RecommendItemModel recommendItemModel);

    public abstract void setData(RecommendItemModel recommendItemModel, boolean hasSpacing);

    /**
     * Unwraps ContextWrapper layers through getBaseContext until it meets an AppCompatActivity. It
     * returns null once it reaches a context that is not a wrapper without finding one.
     */
    public AppCompatActivity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }

        return null;
    }

    public static TextView createSuperTextTag(Context context, RecommendItemModel.TopTag superTag, LinearLayout.LayoutParams lp) {
        TextView textView = new TextView(context);
        textView.setTextSize(10);
        textView.setText(superTag.data);
        // Fallback text colour, kept when superTag.color cannot be parsed.
        textView.setTextColor(0xFFFF1F50);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);

        int paddingLeftRight = AppUtil.DensityUtil.dip2px(context, 5);
        textView.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        textView.setLayoutParams(lp);
        try {
            // parseColor throws for a missing or unrecognised string, and the catch keeps the
            // fallback colour. The background tint below follows the same rule.
            textView.setTextColor(Color.parseColor(superTag.color));
        } catch (Exception ignore) {
        }

        Drawable drawable = context.getResources().getDrawable(R.drawable.wdb_common_bg_feed_new_tag);
        // mutate gives this tag its own drawable state, so tinting it does not change the shared
        // drawable that other tags load from the same resource.
        Drawable wrapDrawable = DrawableCompat.wrap(drawable.mutate());
        try {
            DrawableCompat.setTint(wrapDrawable, Color.parseColor(superTag.bgColor));
        } catch (Exception ignore) {
        }
        textView.setBackground(wrapDrawable);

        return textView;
    }
}
