/*
 * Shows a number-formatted string in a virtual-view node by wrapping a NativeTextImp that does all
 * measuring, layout and drawing. The attribute setters gather HTML mode, line spacing, line
 * height, unit tag and the show-zero flag. They forward max lines, maxEms and max width straight
 * to the widget. onParseValueFinished copies the base class's parsed style onto the widget and
 * renders the current text. setText, setData and onParseValueFinished all go through setRealText.
 * It either parses HTML or formats the value with BusineseeUtil.getFormatNum, then applies
 * WDNativeText's line-height builder when a line height is set.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.customview;

import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.text.NativeTextImp;
import com.jalnelix.android.lib.vdynamic.util.BusineseeUtil;

import com.tmall.wireless.vaf.virtualview.loader.StringLoader;
import com.libra.Utils;

public class WDNumberText extends com.tmall.wireless.vaf.virtualview.view.text.NativeText {
    private static final String TAG = "WDNumberText";

    // numberTextExt
    private int unitTagId;
    /**
     * Keys for the unitTag and showZero string attributes, resolved once from the string loader in
     * the constructor.
     */
    private int showZeroId;

    /**
     * 支持HTML富文本
     */
    protected boolean mSupportHtmlStyle  =  false;

    /**
     * HTML富文本样式相关的定义
     */
    protected WDNativeText.VVLineHeightSpannableStringBuilder mSpannableStringBuilder;
    protected float mLineSpaceMultipiler = 1.0f;
    protected float mLineSpaceExtra = 0;

    /**
     * NaN means no fixed line height; otherwise a pixel height used by the span builder in
     * setRealText.
     */
    protected float mLineHeight  = Float.NaN;
    protected NativeTextImp mNative;
    /**
     * Suffix handed to the number formatter; empty until a literal unitTag attribute is set.
     */
    private String mUnitTag = "";
    /**
     * Defaults to true; a showZero attribute replaces it with Boolean.parseBoolean of its value.
     */
    private boolean showZero = true;
    private int maxEmsId;
    private int maxLengthId; //允许的最大长度

    public WDNumberText(VafContext context, ViewCache cache) {
        super(context, cache);
        this.mNative = new NativeTextImp(context.forViewConstruction());
        StringLoader stringLoader = context.getStringLoader();
        unitTagId = stringLoader.getStringId("unitTag", false);
        showZeroId = stringLoader.getStringId("showZero", false);
        maxEmsId = stringLoader.getStringId("maxEms", false);
        maxLengthId = stringLoader.getStringId("maxWidth", false);
    }

    @Override
    public void setText(String text) {
        // Identical text, including two nulls, skips formatting and re-rendering.
        if (!TextUtils.equals(text, mText)) {
            mText = text;
            setRealText(mText);
        }
    }

    @Override
    public void setTextColor(int textClr) {
        if (mTextColor != textClr) {
            mTextColor = textClr;
            this.mNative.setTextColor(mTextColor);
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public View getNativeView() {
        return this.mNative;
    }

    @Override
    public void onComMeasure(int w, int h) {
        mNative.onComMeasure(w, h);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        mNative.onComLayout(changed, l, t, r, b);
    }

    @Override
    public void measureComponent(int w, int h) {
        mNative.measureComponent(w, h);
    }

    @Override
    public int getComMeasuredWidth() {
        return mNative.getComMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return mNative.getComMeasuredHeight();
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        // The base class records the bounds, then the widget is laid out at the same coordinates.
        super.comLayout(l, t, r, b);
        mNative.comLayout(l, t, r, b);
    }

    @Override
    public void onParseValueFinished() {
        // Runs after attribute parsing, so the unit tag and show-zero flag are set before the
        // final render at the end.
        super.onParseValueFinished();
        this.mNative.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        this.mNative.setBorderColor(mBorderColor);
        this.mNative.setBorderWidth(mBorderWidth);
        this.mNative.setBorderTopLeftRadius(mBorderTopLeftRadius);
        this.mNative.setBorderTopRightRadius(mBorderTopRightRadius);
        this.mNative.setBorderBottomLeftRadius(mBorderBottomLeftRadius);
        this.mNative.setBorderBottomRightRadius(mBorderBottomRightRadius);
        // The background is always a plain color here; corners come only from the border radii set
        // above.
        this.mNative.setBackgroundColor(mBackground);
        this.mNative.setTextColor(mTextColor);

        // Same style mapping as the plain text view: 0x1 fake bold, 0x8 strike-through, 0x4
        // underline, all with anti-aliasing.
        int paintFlags = (mTextStyle & 0x00000001) != 0
                ? (android.graphics.Paint.FAKE_BOLD_TEXT_FLAG | android.graphics.Paint.ANTI_ALIAS_FLAG) : android.graphics.Paint.ANTI_ALIAS_FLAG;
        paintFlags |= (mTextStyle & 0x00000008) != 0 ? android.graphics.Paint.STRIKE_THRU_TEXT_FLAG : 0;
        paintFlags |= (mTextStyle & 0x00000004) != 0 ? android.graphics.Paint.UNDERLINE_TEXT_FLAG : 0;
        this.mNative.setPaintFlags(paintFlags);

        if ((mTextStyle & 0x00000002) != 0) {
            this.mNative.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
        }

        if (mLines > 0) {
            this.mNative.setLines(mLines);
        }

        // A negative value leaves ellipsizing unset; the value otherwise indexes
        // TruncateAt.values() directly.
        if (mEllipsize >= 0) {
            this.mNative.setEllipsize(TextUtils.TruncateAt.values()[mEllipsize]);
        }

        // The first matching horizontal bit (0x1, 0x2, 0x4) and the first matching vertical bit
        // (0x8, 0x10, 0x20) are combined; e.g. 0x12 gives RIGHT | BOTTOM.
        int gravity = 0;
        if ((mGravity & 0x1) != 0) {
            gravity = Gravity.LEFT;
        } else if ((mGravity & 0x2) != 0) {
            gravity = Gravity.RIGHT;
        } else if ((mGravity & 0x4) != 0) {
            gravity = Gravity.CENTER_HORIZONTAL;
        }

        if ((mGravity & 0x8) != 0) {
            gravity |= Gravity.TOP;
        } else if ((mGravity & 0x10) != 0) {
            gravity |= Gravity.BOTTOM;
        } else if ((mGravity & 0x20) != 0) {
            gravity |= Gravity.CENTER_VERTICAL;
        }

        this.mNative.setGravity(gravity);

        // Spacing fields are applied only here, so later spacing attributes wait for the next
        // parse finish.
        this.mNative.setLineSpacing(mLineSpaceExtra, mLineSpaceMultipiler);

        // Renders the current text so formatting and line height take effect; null or empty text
        // is rendered as "".
        if (!TextUtils.isEmpty(mText)) {
            setRealText(mText);
        } else {
            setRealText("");
        }
    }

    @Override
    public void setData(Object data) {
        super.setData(data);

        // A String payload is formatted and shown without updating mText.
        if (data instanceof String) {
            setRealText((String) data);
        }
    }

    protected void setRealText(String text) {
        CharSequence newText;
        // In HTML mode the text is parsed as markup and number formatting is skipped entirely.
        if (mSupportHtmlStyle) {
            newText = Html.fromHtml(text);
        } else {
            newText = getFormatText(text);
        }

        if (!Float.isNaN(mLineHeight)) {
            if (mSpannableStringBuilder == null) {
                // Reuses WDNativeText's builder type, created once and refilled on each call.
                mSpannableStringBuilder = new WDNativeText.VVLineHeightSpannableStringBuilder();
            }
            mSpannableStringBuilder.setContent(newText, mLineHeight);
            this.mNative.setText(mSpannableStringBuilder);
        } else {
            this.mNative.setText(newText);
        }
    }

    private String getFormatText(String text) {
        // Formatting depends on the current showZero and mUnitTag, so text rendered before those
        // attributes arrive is formatted with the defaults.
        return BusineseeUtil.getFormatNum(text,showZero,mUnitTag);
    }

    // keys: 506010071 html style, -667362093 line space multiplier, -1118334530 line space extra,
    // 390232059 max lines, -515807685 line height
    @Override
    protected boolean setAttribute(int key, int value) {
        boolean ret = true;
        if (key == 506010071) {
            mSupportHtmlStyle = value > 0;
        } else if (key == -667362093) {
            mLineSpaceMultipiler = value;
        } else if (key == -1118334530) {
            mLineSpaceExtra = value;
        } else if (key == 390232059) {
            mNative.setMaxLines(value);
        } else if (key == -515807685) {
            mLineHeight = Utils.dp2px(value);
        } else if (key == maxEmsId) {
            // Unlike the plain text view, maxEms is handed to the widget rather than used to
            // truncate characters.
            mNative.setMaxEms(value);
        } else if (key == maxLengthId) {
            mNative.setMaxWidth(Utils.dp2px(value));
        } else {
            ret = super.setAttribute(key, value);
        }

        return ret;
    }

    @Override
    protected boolean setAttribute(int key, float value) {
        boolean ret = true;
        if (key == 506010071) {
            mSupportHtmlStyle = value > 0;
        } else if (key == -667362093) {
            mLineSpaceMultipiler = value;
        } else if (key == -1118334530) {
            mLineSpaceExtra = value;
        } else if (key == -515807685) {
            mLineHeight = Utils.dp2px(value);
        } else if (key == maxLengthId) {
            mNative.setMaxWidth(Utils.dp2px(value));
        } else {
            ret = super.setAttribute(key, value);
        }
        return ret;
    }

    @Override
    protected boolean setRPAttribute(int key, int value) {
        boolean ret = true;
        if (key == -515807685) {
            mLineHeight = Utils.rp2px((double) value);
        } else if (key == maxLengthId) {
            mNative.setMaxWidth(Utils.rp2px((double) value));
        } else {
            ret = super.setRPAttribute(key, value);
        }
        return ret;
    }

    @Override
    protected boolean setRPAttribute(int key, float value) {
        boolean ret = true;
        if (key == -515807685) {
            mLineHeight = Utils.rp2px((double) value);
        } else if (key == maxLengthId) {
            mNative.setMaxWidth(Utils.rp2px((double) value));
        } else {
            ret = super.setRPAttribute(key, value);
        }
        return ret;
    }

    @Override
    protected boolean setAttribute(int key, String value) {
        // This class's own keys are checked before the base class sees the value, and each match
        // returns true.
        boolean ret = true;
        if (key == -515807685) {
            mViewCache.put(this, -515807685, value, 1);
        } else if (key == showZeroId) {
            // Only "true" in any letter case yields true; any other string, including null, yields
            // false.
            showZero = Boolean.parseBoolean(value);
        } else if (key == unitTagId) {
            // A value that Utils.isEL accepts is stored in the view cache with flag 2; anything
            // else is used literally as the unit tag.
            if (Utils.isEL(value)) {
                mViewCache.put(this, unitTagId, value, 2);
            } else {
                mUnitTag = value;
            }
        }else {
            ret = super.setAttribute(key, value);
        }
        return ret;
    }

    /**
     * Factory the framework calls to create a WDNumberText for each node of this type.
     */
    public static class Builder implements ViewBase.IBuilder {

        @Override
        public ViewBase build(VafContext context, ViewCache cache) {
            return new WDNumberText(context, cache);
        }
    }
}
