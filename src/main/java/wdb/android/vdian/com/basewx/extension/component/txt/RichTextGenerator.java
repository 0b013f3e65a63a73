package wdb.android.vdian.com.basewx.extension.component.txt;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.component.WXComponent;

import wdb.android.vdian.com.basewx.util.DisplayUtils;

/**
 * Builds the text of a rich-text component from its config list: each entry is a piece of text
 * with its own color, background, size (in the page's viewport units), weight and decoration.
 */
public class RichTextGenerator {

    public SpannableStringBuilder generate(WXComponent component, JSONArray configList) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (configList == null) {
            return builder;
        }
        for (int i = 0; i < configList.size(); i++) {
            Object item = configList.get(i);
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject config = (JSONObject) item;
            String text = config.getString("text");
            if (text == null || text.length() == 0) {
                continue;
            }
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            Integer color = parseColor(config.getString("color"));
            if (color != null) {
                builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Integer background = parseColor(config.getString("backgroundColor"));
            if (background != null) {
                builder.setSpan(new BackgroundColorSpan(background), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Float fontSize = config.getFloat("fontSize");
            if (fontSize != null && fontSize > 0) {
                builder.setSpan(new AbsoluteSizeSpan(toPx(component, fontSize)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if ("bold".equals(config.getString("fontWeight"))) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String decoration = config.getString("textDecoration");
            if ("line-through".equals(decoration)) {
                builder.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("underline".equals(decoration)) {
                builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** Viewport units to pixels, the inverse of the component's height report. */
    private static int toPx(WXComponent component, float size) {
        int viewport = component.getInstance() == null ? 0 : component.getInstance().getInstanceViewPortWidth();
        if (viewport <= 0) {
            return Math.round(size);
        }
        return Math.round(size * DisplayUtils.getScreenWidth(component.getContext()) / viewport);
    }

    private static Integer parseColor(String color) {
        if (color == null || color.length() == 0) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
