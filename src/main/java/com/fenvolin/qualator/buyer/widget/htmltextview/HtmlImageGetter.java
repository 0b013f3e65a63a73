package com.fenvolin.qualator.buyer.widget.htmltextview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;

/**
 * Images of HTML text: an app drawable named by the source ("icon" or "drawable/icon") or a local image
 * file; anything else (such as a web address) shows as a grey square of the text's line height.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private static final int PLACEHOLDER_COLOR = 0xFFE5E5E5;

    private final Context context;

    public HtmlImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(source)) {
            drawable = fromResource(source);
            if (drawable == null) {
                drawable = fromFile(source);
            }
        }
        if (drawable == null) {
            int size = (int) (16 * context.getResources().getDisplayMetrics().density);
            drawable = new ColorDrawable(PLACEHOLDER_COLOR);
            drawable.setBounds(0, 0, size, size);
            return drawable;
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private Drawable fromResource(String source) {
        String name = source.startsWith("drawable/") ? source.substring("drawable/".length()) : source;
        if (name.contains("/") || name.contains(":") || name.contains(".")) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    private Drawable fromFile(String source) {
        String path = source.startsWith("file://") ? source.substring("file://".length()) : source;
        if (!new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
