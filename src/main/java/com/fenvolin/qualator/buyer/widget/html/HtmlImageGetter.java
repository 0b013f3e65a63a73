package com.fenvolin.qualator.buyer.widget.html;

import android.content.Context;

/**
 * The HTML image getter under the name the quote text uses; the same as the HTML text view's.
 */
public class HtmlImageGetter extends com.fenvolin.qualator.buyer.widget.htmltextview.HtmlImageGetter {

    public HtmlImageGetter(Context context) {
        super(context);
    }
}
