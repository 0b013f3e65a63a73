/*
 * Clickable span for a topic tag inside feed text. A click reports a "feedcard_topic" click event
 * with the caller's params plus the tag name, then routes to the tag detail page with the tag name
 * in a Bundle. The tag is drawn in bold, in the given color and without underline.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.Map;

/**
 * 话题的点击响应
 *
 */
public class TagClickableSpan extends ClickableSpan {
    private String tagName;

    private int color;

    /**
     * Extra tracking values copied into every click event; this map itself is not modified.
     */
    private Map<String, String> params;

    public TagClickableSpan(String tagName, int color, Map<String, String> params) {
        this.tagName = tagName;
        this.color = color;
        this.params = params;
    }

    @Override
    public void onClick(View widget) {
        // A fresh map per click keeps tagName from being added to the caller's params.
        Map<String, String> args = new NullMap<>();
        args.putAll(params);
        args.put("tagName", tagName);
        WDUT.commitClickEvent("feedcard_topic", args);
        Bundle bundle = new Bundle();
        bundle.putString("tagName", tagName);
        WDBRoute.feedTagDetail(AppUtil.getAppContext(), bundle);

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the default link color and underline first, so the settings below override
        // them.
        super.updateDrawState(ds);
        ds.setFakeBoldText(true);
        ds.setUnderlineText(false);
        ds.setColor(color);
    }
}
