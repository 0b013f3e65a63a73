/*
 * A text span for a tag that is drawn in a fixed colour without underline and, when tapped, first
 * notifies the optional listener and then opens the tag detail page with the tag name as the
 * "tagName" argument.
 */
package com.jalnelix.android.wdb.follow.view;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

/**
 * 点击后跳转到标签详情页的 {@link ClickableSpan}
 */
public class TagClickableSpan extends ClickableSpan {
    private final String tagName;
    private final int textColor;
    private final TagClickListener listener;

    public TagClickableSpan(String string, int color, TagClickListener listener) {
        tagName = string;
        textColor = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onTagClicked();
        }
        Bundle args = new Bundle();
        args.putString("tagName", tagName);
        WDBRoute.feedTagDetail(AppUtil.getAppContext(), args);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first so the link styling it applies is then overridden by removing the
        // underline and setting textColor.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(textColor);
    }

    public interface TagClickListener {
        /**
         * 点击标签
         */
        void onTagClicked();
    }

}
