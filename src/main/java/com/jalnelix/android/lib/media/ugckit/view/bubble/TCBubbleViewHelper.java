/*
 * Builds and sizes a BubbleTextView from a material's styling so that its text wraps as it will be
 * drawn, then reports a clipped version of the text when it has more lines than the material
 * allows. setBubbleTextParams applies every style field to a reused or new view, lays it out,
 * rebuilds the text with a break at each wrapped line and keeps the view for getBubbleView.
 * updateBubbleTextParams changes only the text of a view that is already styled and repeats the
 * layout and clip check. Both size the view through layoutView.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.BubbleShadow;

import framework.log.Logger;
import framework.ui.DisplayUtil;
import framework.ui.MeasureSpecBuilder;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class TCBubbleViewHelper implements Serializable {

    private static final String TAG = "TCBubbleViewHelper";

    /**
     * Lets repeated setBubbleTextParams calls restyle the same view; while bubbleView also holds
     * that view, this reference does not clear.
     */
    private WeakReference<BubbleTextView> textViewWeakReference;
    private BubbleTextView bubbleView;

    private final com.jalnelix.android.lib.media.materialbox.FontManager mFontMgr = new com.jalnelix.android.lib.media.materialbox.FontManager();

    public void setBubbleTextParams(Context context, TCBubbleViewParams viewParams) {
        Logger.log(TAG, "setBubbleTextParams invoked.");

        BubbleTextView textView;
        WeakReference<BubbleTextView> reference = textViewWeakReference;
        // Reuses the earlier view when it is still reachable; otherwise creates one and caches it.
        if ((reference != null) && (reference.get() != null)) {
            textView = textViewWeakReference.get();
        } else {
            textView = new BubbleTextView(context);
            textViewWeakReference = new WeakReference<>(textView);
        }

        BubbleMaterial bubbleInfo = viewParams.wordParamsInfo.getBubbleInfo();
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(bubbleInfo.getTextSize());
        Drawable bubbleBackGround = com.jalnelix.android.lib.media.materialbox.effect.bubble.BubbleDrawableUtil.getBubbleDrawable(context, bubbleInfo.getPath());
        if (bubbleBackGround != null) {
            textView.setBackground(bubbleBackGround);
        } else {
            // Without a drawable, the background is transparent and a 2px padding is used on each
            // side.
            textView.setBackgroundColor(0);
            textView.setPadding(2, 2, 2, 2);
        }

        String textHint = TextUtils.isEmpty(bubbleInfo.getTextHint()) ? "输入文字" : bubbleInfo.getTextHint();
        String textColorString = bubbleInfo.getTextColor();

        // White is used when the color is empty or Color.parseColor rejects it.
        int color = Color.WHITE;
        if (!TextUtils.isEmpty(textColorString)) {
            try {
                color = Color.parseColor(textColorString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        textView.setTextColor(color);
        if (TextUtils.isEmpty(viewParams.text)) {
            textView.setText(textHint);
        } else {
            textView.setText(viewParams.text);
        }
        if (bubbleInfo.getShadow() != null) {
            BubbleShadow shadow = bubbleInfo.getShadow();
            // 0 is fully transparent; it is kept when the shadow color is empty or cannot be
            // parsed.
            int shadowColor = 0;
            if (!TextUtils.isEmpty(shadow.getShadowColor())) {
                try {
                    shadowColor = Color.parseColor(shadow.getShadowColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            textView.setShadow(shadow.getShadowRadius(), shadow.getShadowDx(), shadow.getShadowDy(), shadowColor, shadow.getShadowPath());
        } else {
            textView.clearShadow();
        }

        Typeface typeface;
        try {
            // Any failure, including a null font, falls back to Typeface.DEFAULT.
            typeface = mFontMgr.getTypeface(bubbleInfo.getFont().getFontName());
        } catch (Exception e) {
            e.printStackTrace();
            typeface = Typeface.DEFAULT;
        }
        textView.setTypeface(typeface);
        textView.setItalicAngle(bubbleInfo.getItalicAngle());

        if (bubbleInfo.getTextStrokeWidth() > 0) {
            textView.setOutStrokeWidth(bubbleInfo.getTextStrokeWidth());
            try {
                // The width is set before the color is parsed, so a bad color resets the width to
                // 0.
                textView.setOutStroke(bubbleInfo.getTextStrokeWidth(), Color.parseColor(bubbleInfo.getTextStrokeColor()));
            } catch (Exception e) {
                e.printStackTrace();
                textView.setOutStrokeWidth(0);
            }
        } else {
            textView.setOutStrokeWidth(0);
        }

        if (bubbleInfo.getTextMidStrokeWidth() > 0) {
            try {
                textView.setMidStroke(bubbleInfo.getTextMidStrokeWidth(), Color.parseColor(bubbleInfo.getTextMidStrokeColor()));
            } catch (Exception e) {
                e.printStackTrace();
                textView.setMidStrokeWidth(0);
            }
        } else {
            textView.setMidStrokeWidth(0);
        }

        // A max line count of 0 or less means no limit.
        if (bubbleInfo.getMaxLines() > 0) {
            textView.setMaxLines(bubbleInfo.getMaxLines());
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }

        if (viewParams.wordParamsInfo.getMaxWidth() > 0) {
            textView.setMaxTextWidth(viewParams.wordParamsInfo.getMaxWidth());
        }

        if (bubbleInfo.getMaxWidth() > 0) {
            float v = bubbleInfo.getMaxWidth();

            int maxPixelWidth = (int) DisplayUtil.dp2px(context, v);
            // The material's dp width only narrows the word-params width. Example: 100dp at
            // density 2 gives 200px, which replaces a 300px limit but not a 150px one; with no
            // word-params width (0), it is never applied.
            if (maxPixelWidth < viewParams.wordParamsInfo.getMaxWidth())
                textView.setMaxTextWidth(maxPixelWidth);
        }
        if (bubbleInfo.getMaxHeight() > 0) {
            float h = bubbleInfo.getMaxHeight();
            int maxPixelHeight = (int) DisplayUtil.dp2px(context, h);
            // Height has no second limit to compare against, so the converted value is always set
            // when positive.
            textView.setMaxTextHeight(maxPixelHeight);
        }

        BubbleTextView text = textView;

        textViewWeakReference = new WeakReference<>(text);
        // Measuring here builds the text Layout read next; its line breaks depend on the widths
        // and limits set above.
        layoutView(new MeasureSpecBuilder().setMode(0).setScale(1.0).setView(textView));
        Layout layout = text.getLayout();
        int count = layout.getLineCount();
        String result = "";
        String textContent = layout.getText().toString();
        // Each wrapped line except the last is copied without its trailing hard newline and
        // followed by "\n", turning soft wraps into explicit breaks. Example: "hello world"
        // wrapped as "hello " and "world" gives "hello \nworld".
        for (int i = 0; i < count - 1; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = textContent.substring(lineStart, lineEnd);
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            result += (line) + "\n";
        }
        // The last line is appended without adding a break.
        result += (textContent.substring(layout.getLineStart(count - 1), layout.getLineEnd(count - 1)));

        Log.i("TAG", " after current text: " + result);

        if (viewParams.textClipCallback != null) {
            // split drops trailing empty strings, so blank lines at the end are not counted
            // against the limit, while blank lines in between are.
            String[] split = result.split("\\n");
            // The callback fires only when there are more lines than getMaxLines(). The kept lines
            // are trimmed and joined with no separator. Example: max 2 with "ab ", "cd", "e" gives
            // "abcd". A max of 0 or less means no limit, so it never fires.
            if (bubbleInfo.getMaxLines() > 0 && split.length > bubbleInfo.getMaxLines()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < bubbleInfo.getMaxLines(); i++) {
                    String item = split[i];
                    sb.append(item.trim());
                }
                Log.i("TAG", " after current text: " + sb.toString());
                viewParams.textClipCallback.onTextClip(sb.toString());
            }
        }

        // Stored strongly for getBubbleView, which returns null until the first call completes.
        bubbleView = text;
    }

    public void updateBubbleTextParams(BubbleTextView textView, TCBubbleViewParams viewParams) {
        Logger.log(TAG, "updateBubbleTextParams invoked.");

        BubbleMaterial bubbleInfo = viewParams.wordParamsInfo.getBubbleInfo();

        // Only the text changes here; size, colors, strokes and limits stay as they were earlier
        // set on the given view.
        String textHint = TextUtils.isEmpty(bubbleInfo.getTextHint()) ? "输入文字" : bubbleInfo.getTextHint();
        if (TextUtils.isEmpty(viewParams.text)) {
            textView.setText(textHint);
        } else {
            textView.setText(viewParams.text);
        }

        layoutView(new MeasureSpecBuilder().setMode(0).setScale(1.0).setView(textView));

        Layout layout = textView.getLayout();
        // With no Layout, the method stops before the clip check, so no callback fires.
        if (layout == null) {
            return;
        }
        int count = layout.getLineCount();
        String result = "";
        String textContent = layout.getText().toString();
        for (int i = 0; i < count - 1; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = textContent.substring(lineStart, lineEnd);
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            result += (line) + "\n";
        }
        result += (textContent.substring(layout.getLineStart(count - 1), layout.getLineEnd(count - 1)));


        if (viewParams.textClipCallback != null) {
            String[] split = result.split("\\n");
            // The same clipping rule as in setBubbleTextParams applies.
            if (bubbleInfo.getMaxLines() > 0 && split.length > bubbleInfo.getMaxLines()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < bubbleInfo.getMaxLines(); i++) {
                    String item = split[i];
                    sb.append(item.trim());
                }
                Log.i("TAG", " after current text: " + sb.toString());
                viewParams.textClipCallback.onTextClip(sb.toString());
            }
        }
    }

    private View layoutView(MeasureSpecBuilder viewBuilder) {
        View view = viewBuilder.getView();
        // The view is first laid out at the builder's size, then measured with specs built from
        // the builder's sizes and modes, then laid out again at its measured size, so the final
        // bounds come from measurement.
        view.layout(0, 0, viewBuilder.getWidth(), viewBuilder.getHeight());
        view.measure(View.MeasureSpec.makeMeasureSpec(viewBuilder.getWidth(), viewBuilder.getWidthMode()), View.MeasureSpec.makeMeasureSpec(viewBuilder.getHeight(), viewBuilder.getHeightMode()));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        return view;
    }

    public BubbleTextView getBubbleView() {
        return bubbleView;
    }
}
