package com.jalnelix.transaction.util.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The small icons shown beside an installment offer: a picture, or a word in a frame.
 */
public class IconViewFactory {

    public static View createImageIcon(Context context, String url) {
        WdImageView image = new WdImageView(context);
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        image.setMinimumWidth(size);
        image.setMinimumHeight(size);
        image.showImgWithUri(url);
        return image;
    }

    public static View createTextIcon(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(10);
        view.setTextColor(Color.parseColor("#E4393C"));
        int pad = (int) (3 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }
}
