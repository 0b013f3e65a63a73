/*
 * Renders an HTML string as this TextView's text, passing image loading to HtmlImageGetter and
 * extra tags to HtmlTagHandler, and makes links in the result clickable.
 */
package com.fenvolin.qualator.buyer.widget.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setHtmlFromString(String text){
        setText( Html.fromHtml(text, new HtmlImageGetter(getContext()),  new HtmlTagHandler()));
        // LinkMovementMethod lets taps on link spans be followed; without it links show but do
        // nothing.
        setMovementMethod(LinkMovementMethod.getInstance());
        setTextColor(getResources().getColor(android.R.color.secondary_text_dark_nodisable));
    }
}
