package com.jalnelix.android.wdb.talk.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;

import java.util.Map;

/**
 * Makes a span of text a link that records a click event with its URL and then opens that URL
 * through Nav.
 */
public class UrlClickableSpan extends ClickableSpan {
    private int linkColor;
    private String url;

    public UrlClickableSpan(String url, int linkColor) {
        this.url = url;
        this.linkColor = linkColor;
    }

    @Override
    public void onClick(View widget) {
        Map<String, Object> params = new NullMap<>(1);
        params.put("url", url);
        // The click is tracked before navigation, under the event name url_click with the URL as
        // its only parameter.
        WDUT.trackClickEvent("url_click", params);
        Nav.from(AppUtil.getAppContext())
                .toUri(this.url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Color and underline are set after the default link styling, so this span draws in
        // linkColor with no underline.
        super.updateDrawState(ds);
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
