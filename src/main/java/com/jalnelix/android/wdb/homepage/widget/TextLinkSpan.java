/*
 * Styles a clickable text range with a color resource, a fixed 16dp size, no underline and
 * optional fake bold, and forwards clicks to an optional listener. The two-argument constructor
 * uses a default color and no bold.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalnelix.android.wdb.homepage.R;

public class TextLinkSpan extends ClickableSpan {

    private int colorRes;
    private boolean boldText;
    View.OnClickListener clickListener;
    private Context context;

    public TextLinkSpan(Context context, View.OnClickListener clickListener) {
        this(context, clickListener, R.color.wdb_homepage_black00,false);
    }

    public TextLinkSpan(Context context, View.OnClickListener clickListener, int colorRes, boolean boldText) {
        this.clickListener = clickListener;
        this.context = context;
        this.colorRes = colorRes;
        this.boldText = boldText;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(colorRes));
        // dpToPx uses the system display metrics and rounds by adding 0.5 before truncating. At
        // density 2.75, 16dp gives 44.5, which is stored as 44.
        ds.setTextSize(dpToPx(16));
        ds.setUnderlineText(false);
        ds.setFakeBoldText(boldText);
    }

    @Override
    public void onClick(View widget) {
        // With a null listener the click is ignored.
        if (clickListener != null) clickListener.onClick(widget);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
