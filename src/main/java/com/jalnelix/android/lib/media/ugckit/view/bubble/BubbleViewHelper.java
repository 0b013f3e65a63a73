/*
 * Builds and configures a bubble text layout from a bubble material and its params.
 * setBubbleTextParams reuses the layout from an earlier call or creates one, then applies
 * background, color, typeface, shadow, italic, stroke, limits, gradient and text in that order. It
 * then measures and lays the tree out off-screen and trims lines beyond maxLines through the
 * params' clip callback. updateBubbleTextParams repeats only the text, measure and trim steps on
 * an existing text view.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalnelix.android.lib.media.base.util.Logger2;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.base.util.ViewCaptureOptions;
import com.jalnelix.android.lib.media.materialbox.FontManager;
import com.jalnelix.android.lib.media.materialbox.effect.bubble.NinePatchLoader;
import com.jalnelix.android.lib.media.materialbox.model.BubbleColorful;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.BubbleShadow;
import com.jalnelix.android.lib.media.ugckit.R;

import java.lang.ref.WeakReference;

/**
 * Module:   TCBubbleViewHelper
 * 气泡字View辅助类
 */
public class BubbleViewHelper {

    private static final String TAG = "TCBubbleViewHelper";
    private final FontManager fontLoader;
    /**
     * Lets a later call reuse the same layout; the strong layout field keeps it reachable between
     * calls.
     */
    private WeakReference<BubbleViewLayout> layoutRef;
    private BubbleViewLayout layout;

    public BubbleViewHelper() {
        this.fontLoader = new FontManager();
    }

    /**
     * 设置气泡字文本参数
     *
     * @param context 上下文
     * @param params  气泡字信息
     */
    public void setBubbleTextParams(Context context, final TCBubbleViewParams params) {
        Logger2.logWithTag(TAG, "setBubbleTextParams invoked.");
        BubbleViewLayout layout;
        if (null != layoutRef && null != layoutRef.get()) {
            layout = layoutRef.get();
        } else {
            layout = new BubbleViewLayout(context);
            layoutRef = new WeakReference<>(layout);
        }
        final BubbleTextView textView = layout.getBubbleTextView();
        ImageView backgroundView = layout.getBubbleImageBackgroundView();
        final BubbleMaterial material = params.wordParamsInfo.getBubbleInfo();
        // Each step sets or clears its own property, so a reused layout keeps nothing from the
        // previous material.
        textView.setTextSize(material.getTextSize());
        applyBackground(context, textView, backgroundView, material);
        // 设置颜色
        applyTextColor(textView, material);
        applyTypeface(textView, material);
        applyShadow(textView, material);
        // 设置斜体
        textView.setItalicAngle(material.getItalicAngle());
        applyStroke(textView, material);
        applyLimits(context, params, textView, material);
        applyColorful(textView, material);
        applyHint(params, textView, material);

        // Also stored strongly, so getBubbleViewLayout can return it.
        layoutRef = new WeakReference<>(layout);
        this.layout = layout;
        // A manual measure and layout pass at scale 1 gives the text view a Layout before the clip
        // step; the size and modes are whatever the options carry, since none are set here.
        ViewCaptureOptions options = new ViewCaptureOptions()
                .setBackgroundColor(Color.TRANSPARENT).setScale(1.0D).setView(layout);
        measureAndLayout(options);

        Layout textViewLayout = textView.getLayout();
        // Layout尚未生成时，先post一次再获取
        if (null == textViewLayout) {
            // If measuring produced no Layout yet, the trim is retried once from the view's
            // message queue, and skipped if there is still none.
            this.layout.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = textView.getLayout();
                    if (null == layout) {
                        return;
                    }
                    //裁剪超过maxLine的气泡字
                    clipTextToMaxLines(params, material, layout);
                }
            });
        } else {
            //裁剪超过maxLine的气泡字
            clipTextToMaxLines(params, material, textViewLayout);
        }
    }

    /**
     * 设置背景
     *
     * @param textView       BubbleTextView实例
     * @param backgroundView 背景ImageView实例
     */
    private void applyBackground(Context context, BubbleTextView textView, ImageView backgroundView,
                                 BubbleMaterial material) {
        // There are three outcomes. A nine-patch goes on the text view itself, whose padding then
        // comes from the drawable. Any other drawable goes on the image view, with 2px padding on
        // the text. With no drawable, a background color gets 16dp by 12dp padding, and otherwise
        // the view is transparent with 2px padding.
        Drawable bkgDrawable = NinePatchLoader.loadNinePatchDrawable(context, material.getPath(),
                material.getNinePatch());
        if (null != bkgDrawable) {
            if (bkgDrawable instanceof NinePatchDrawable) {
                textView.setBackground(bkgDrawable);
                if (backgroundView.getVisibility() != View.GONE) {
                    backgroundView.setVisibility(View.GONE);
                }
                backgroundView.setBackground(null);
            } else {
                if (backgroundView.getVisibility() != View.VISIBLE) {
                    backgroundView.setVisibility(View.VISIBLE);
                }
                backgroundView.setBackground(bkgDrawable);
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setPadding(2, 2, 2, 2);
            }
        } else {
            if (material.getBkgColor() != null) {
                // Color.parseColor throws IllegalArgumentException on an unparseable string, and
                // that exception leaves this method.
                textView.setBackgroundColor(Color.parseColor(material.getBkgColor()));
                int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.size_16dp);
                int verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.size_12dp);
                textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setPadding(2, 2, 2, 2);
            }
            if (backgroundView.getVisibility() != View.GONE) {
                backgroundView.setVisibility(View.GONE);
                backgroundView.setBackground(null);
            }
        }
    }

    /**
     * 设置文字颜色
     *
     * @param textView 气泡字View
     * @param material 气泡字材料
     */
    private void applyTextColor(BubbleTextView textView, BubbleMaterial material) {
        String textColor = material.getTextColor();
        // White is used for a missing or empty color and for any string parseColor rejects, such
        // as "#12".
        int color = Color.WHITE;
        if (!TextUtils.isEmpty(textColor)) {
            try {
                color = Color.parseColor(textColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        textView.setTextColor(color);
    }

    /**
     * 设置阴影效果
     *
     * @param textView 气泡字View
     * @param material 气泡字材料
     */
    private void applyShadow(BubbleTextView textView, BubbleMaterial material) {
        if (null != material.getShadow()) {
            BubbleShadow shadow = material.getShadow();
            // 阴影颜色
            int shadowColor = 0;
            try {
                shadowColor = Color.parseColor(shadow.getShadowColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 设置阴影
            textView.setShadow(shadow.getShadowRadius(), shadow.getShadowDx(),
                    shadow.getShadowDy(), shadowColor, shadow.getShadowPath());
        } else {
            textView.clearShadow();
        }
    }

    /**
     * 设置字体
     *
     * @param textView 气泡字View
     * @param material 气泡字材料
     */
    private void applyTypeface(BubbleTextView textView, BubbleMaterial material) {
        Typeface typeface = null;
        try {
            // 默认字体
            typeface = Typeface.DEFAULT;
            if (material.getFont() != null) {
                String fontName = material.getFont().getFontName();
                typeface = fontLoader.loadTypeface(fontName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setTypeface(typeface);
    }

    /**
     * 设置描边
     *
     * @param textView 气泡字View
     * @param material 气泡字材料
     */
    private void applyStroke(BubbleTextView textView, BubbleMaterial material) {
        // 设置描边
        if (material.getTextStrokeWidth() > 0) {
            // On a color parse failure the catch resets this width to 0, and the stroke color is
            // not touched.
            textView.setOutStrokeWidth(material.getTextStrokeWidth());
            try {
                int strokeColor = Color.parseColor(material.getTextStrokeColor());
                textView.setOutStroke(material.getTextStrokeWidth(), strokeColor);
            } catch (Exception e) {
                e.printStackTrace();
                textView.setOutStrokeWidth(0);
            }
        } else {
            textView.setOutStroke(0, 0);
        }
        // The middle stroke follows the same rule: a positive width with a parseable color sets
        // both, anything else sets width 0.
        if (material.getTextMidStrokeWidth() > 0) {
            try {
                int midStrokeColor = Color.parseColor(material.getTextMidStrokeColor());
                textView.setMidStroke(material.getTextMidStrokeWidth(), midStrokeColor);
            } catch (Exception e) {
                e.printStackTrace();
                // 解析颜色失败设置描边宽度为0px
                textView.setMidStrokeWidth(0);
            }
        } else {
            textView.setMidStrokeWidth(0);
        }
    }

    /**
     * 设置最大行数、最大宽度和最大高度
     */
    private void applyLimits(Context context, TCBubbleViewParams params, BubbleTextView textView, BubbleMaterial material) {
        // 设置最大行数
        // A maxLines of 0 or less clears the limit, so a reused layout drops the previous one.
        if (material.getMaxLines() > 0) {
            textView.setMaxLines(material.getMaxLines());
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
        // 设置最大宽度
        if (material.getMaxWidth() > 0) {
            // Limits are stored in dp and converted to pixels; 0 or less falls back to the full
            // screen size.
            textView.setMaxTextWidth(ScreenUtils.dp2px(context, material.getMaxWidth()));
        } else {
            textView.setMaxTextWidth(ScreenUtils.getScreenWidth(context));
        }
        // 设置最大高度
        if (material.getMaxHeight() > 0) {
            textView.setMaxTextHeight(ScreenUtils.dp2px(context, material.getMaxHeight()));
        } else {
            textView.setMaxTextHeight(ScreenUtils.getScreenHeight(context));
        }
    }

    /**
     * 设置渐变
     *
     * @param textView 气泡字View
     * @param material 气泡字材料
     */
    private void applyColorful(BubbleTextView textView, BubbleMaterial material) {
        BubbleColorful colorful = material.getColorful();
        if (colorful != null) {
            // A null colorful clears any gradient left on a reused view.
            textView.setGradient(colorful.convertColors(), colorful.getPositions(), colorful.isNeedRepeat(),
                    colorful.getDirectionMode(), colorful.getRepeatTextCount());
        } else {
            textView.clearGradient();
        }
    }

    /**
     * 应用提示
     *
     * @param params 文字参数
     * @param textView 气泡字View
     * @param material 气泡字材料
     */
    private void applyHint(TCBubbleViewParams params, BubbleTextView textView, BubbleMaterial material) {
        // The hint is set as real text, so it is measured and clipped like user text.
        String hint = TextUtils.isEmpty(material.getTextHint()) ? "输入文字" : material.getTextHint();
        if (TextUtils.isEmpty(params.text)) {
            textView.setText(hint);
        } else {
            textView.setText(params.text);
        }
    }

    /**
     * 裁剪超过最大行数的气泡字文本
     *
     * @param params   气泡字参数
     * @param material 气泡字材料
     * @param layout   气泡字View的Layout
     */
    private void clipTextToMaxLines(final TCBubbleViewParams params, final BubbleMaterial material, Layout layout) {
        // The laid-out text is rebuilt with a newline after every line but the last, dropping any
        // newline a line already ends with. For example, "hello world" wrapped into "hello " and
        // "world" becomes "hello \nworld".
        int lineCount = layout.getLineCount();
        String totalString = layout.getText().toString();
        String lineStrings = "";
        for (int i = 0; i < lineCount - 1; i++) {
            String lineString = totalString.substring(layout.getLineStart(i), layout.getLineEnd(i));
            if (lineString.endsWith("\n")) {
                lineString = lineString.substring(0, lineString.length() - 1);
            }
            lineString += "\n";
            lineStrings += lineString;
        }
        lineStrings += totalString.substring(layout.getLineStart(lineCount - 1),
                layout.getLineEnd(lineCount - 1));
        Log.i("TAG", " after current text: " + lineStrings);
        if (null != params.textClipCallback) {
            // The callback fires only when it is set, maxLines is positive and there are more
            // lines than maxLines. The first maxLines lines are trimmed and joined without
            // separators. For example, with maxLines 2, the lines "ab ", "cd " and "ef" give
            // "abcd".
            String[] lineStringArray = lineStrings.split("\\n");
            if (material.getMaxLines() > 0 && lineStringArray.length > material.getMaxLines()) {
                StringBuilder builder = new StringBuilder();
                for (int j = 0; j < material.getMaxLines(); j++) {
                    builder.append(lineStringArray[j].trim());
                }
                Log.i("TAG", " after current text: " + builder.toString());
                params.textClipCallback.onTextClipped(builder.toString());
            }
        }
    }

    /**
     * Only the text is reapplied, then the parent is measured and the result trimmed at once.
     * Unlike setBubbleTextParams, a missing Layout is not retried.
     */
    public void updateBubbleTextParams(BubbleTextView textView, final TCBubbleViewParams params) {
        Logger2.logWithTag(TAG, "updateBubbleTextParams invoked.");
        BubbleMaterial material = params.wordParamsInfo.getBubbleInfo();
        applyHint(params, textView, material);
        View parent = (View) textView.getParent();
        ViewCaptureOptions options = new ViewCaptureOptions()
                .setBackgroundColor(Color.TRANSPARENT).setScale(1.0D).setView(parent);
        measureAndLayout(options);

        Layout textViewLayout = textView.getLayout();
        if (null == textViewLayout) {
            return;
        }
        //裁剪超过maxLine的气泡字
        clipTextToMaxLines(params, material, textViewLayout);
    }

    /**
     * A TextView builds its Layout during measure, so this call is what makes getLayout non-null
     * for a view that has not been drawn.
     */
    private View measureAndLayout(ViewCaptureOptions options) {
        View view = options.getView();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(options.getWidth(), options.getWidthMode());
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(options.getHeight(), options.getHeightMode());
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /**
     * 获取气泡字View的Layout
     *
     * @return 气泡字View的Layout
     */
    public BubbleViewLayout getBubbleViewLayout() {
        return layout;
    }
}
