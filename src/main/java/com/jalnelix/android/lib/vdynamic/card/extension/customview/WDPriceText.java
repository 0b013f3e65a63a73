/*
 * Renders a price label in a virtual-view card by wrapping a NativeTextImp that does the real
 * drawing. Template attributes arrive through the setAttribute and setRPAttribute overloads and
 * are either stored in fields or pushed straight to the native view. Once parsing ends,
 * onParseValueFinished copies size, border, colors, paint flags, gravity and line spacing onto the
 * native view, then shows the text. Text from setText, setData or parsing passes through
 * setRealText, which reads it as HTML or formats it as a price, then may wrap it for a fixed line
 * height. Measurement and layout calls are forwarded to the native view.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.customview;

import android.graphics.Paint;
import android.graphics.Typeface;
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

/**
 * 价格View
 */
public class WDPriceText extends com.tmall.wireless.vaf.virtualview.view.text.NativeText {

    private static final String TAG = "WDPriceText";

    protected NativeTextImp mNative;
    protected boolean mSupportHtmlStyle = false;
    protected float mLineSpaceMultipiler = 1.0f;
    protected float mLineSpaceExtra = 0.0f;
    /**
     * NaN means no fixed line height; any other value makes setRealText wrap the text in
     * mSpannableStringBuilder.
     */
    protected float mLineHeight = Float.NaN;
    /**
     * Created lazily the first time text is set with a line height, then reused for later text.
     */
    protected WDNativeText.VVLineHeightSpannableStringBuilder mSpannableStringBuilder;

    /**
     * Runtime ids for the "maxEms" and "maxWidth" attribute names, resolved in the constructor
     * because, unlike the other keys, they are not fixed numbers.
     */
    private int maxEmsId;
    private int maxLengthId;

    public static class Builder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache creator) {
            return new WDPriceText(context, creator);
        }
    }

    public WDPriceText(VafContext context, ViewCache creator) {
        super(context, creator);
        mNative = new NativeTextImp(context.forViewConstruction());
        StringLoader stringLoader = context.getStringLoader();
        maxEmsId = stringLoader.getStringId("maxEms", false);
        maxLengthId = stringLoader.getStringId("maxWidth", false);
    }

    @Override
    public void setText(String text) {
        // Skips the update when the text is unchanged; TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(text, this.mText)) {
            this.mText = text;
            setRealText(this.mText);
        }
    }

    @Override
    public void setTextColor(int textColor) {
        if (this.mTextColor != textColor) {
            this.mTextColor = textColor;
            mNative.setTextColor(this.mTextColor);
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public View getNativeView() {
        return mNative;
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mNative.onComMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        mNative.onComLayout(changed, l, t, r, b);
    }

    @Override
    public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {
        mNative.measureComponent(widthMeasureSpec, heightMeasureSpec);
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
        // Lays out both this virtual view and the native view so their bounds stay in step.
        super.comLayout(l, t, r, b);
        mNative.comLayout(l, t, r, b);
    }

    /**
     * 更新视图信息
     */
    @Override
    public void onParseValueFinished() {
        super.onParseValueFinished();
        // mTextSize is already in pixels, so the unit is fixed to PX.
        mNative.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mNative.setBorderColor(mBorderColor);
        mNative.setBorderWidth(mBorderWidth);
        mNative.setBorderTopLeftRadius(mBorderTopLeftRadius);
        mNative.setBorderTopRightRadius(mBorderTopRightRadius);
        mNative.setBorderBottomLeftRadius(mBorderBottomLeftRadius);
        mNative.setBorderBottomRightRadius(mBorderBottomRightRadius);
        mNative.setBackgroundColor(mBackground);
        mNative.setTextColor(mTextColor);
        // Anti-aliasing is always on; mTextStyle bits add bold, strike-through and underline, so
        // 0x0D (0x01 | 0x04 | 0x08) gives all three.
        int textPaintStyle = Paint.ANTI_ALIAS_FLAG;
        if ((mTextStyle & 0x01) != 0) {
            textPaintStyle |= Paint.FAKE_BOLD_TEXT_FLAG;
        }
        if ((mTextStyle & 0x08) != 0) {
            textPaintStyle |= Paint.STRIKE_THRU_TEXT_FLAG;
        }
        if ((mTextStyle & 0x04) != 0) {
            textPaintStyle |= Paint.UNDERLINE_TEXT_FLAG;
        }
        mNative.setPaintFlags(textPaintStyle);
        // Bit 0x02 switches the typeface to bold italic instead of adding a paint flag.
        if ((mTextStyle & 0x02) != 0) {
            mNative.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        if (mLines > 0) {
            mNative.setLines(mLines);
        }
        if (mEllipsize >= 0) {
            // mEllipsize is an ordinal into TruncateAt.values(); a negative value leaves
            // ellipsizing unset.
            mNative.setEllipsize(TextUtils.TruncateAt.values()[mEllipsize]);
        }
        // Only the first matching horizontal bit and the first matching vertical bit count, so
        // mGravity 0x22 yields RIGHT | CENTER_VERTICAL and 0x03 yields just LEFT.
        int gravity = 0;
        if ((mGravity & 0x01) != 0) {
            gravity |= Gravity.LEFT;
        } else if ((mGravity & 0x02) != 0) {
            gravity |= Gravity.RIGHT;
        } else if ((mGravity & 0x04) != 0) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }

        if ((mGravity & 0x08) != 0) {
            gravity |= Gravity.TOP;
        } else if ((mGravity & 0x10) != 0) {
            gravity |= Gravity.BOTTOM;
        } else if ((mGravity & 0x20) != 0) {
            gravity |= Gravity.CENTER_VERTICAL;
        }

        mNative.setGravity(gravity);

        // Spacing values gathered by setAttribute are applied here, so they only take effect once
        // parsing finishes.
        mNative.setLineSpacing(mLineSpaceExtra, mLineSpaceMultipiler);

        // A null or empty mText is shown as an empty string.
        if (!TextUtils.isEmpty(mText)) {
            setRealText(mText);
        } else {
            setRealText("");
        }
    }

    @Override
    public void setData(Object data) {
        super.setData(data);
        // Only String data changes the shown text; other data types are left to the parent.
        if (data instanceof String) {
            setRealText((String) data);
        }
    }

    protected void setRealText(String Text) {
        CharSequence chars;
        // With HTML support on, the text is parsed as HTML and gets no price formatting; otherwise
        // it goes through getPriceText.
        if (mSupportHtmlStyle) {
            chars = Html.fromHtml(Text);
        } else {
            chars = getPriceText(Text);
        }
        if (!Float.isNaN(mLineHeight)) {
            if (mSpannableStringBuilder == null) {
                mSpannableStringBuilder = new WDNativeText.VVLineHeightSpannableStringBuilder();
            }
            mSpannableStringBuilder.setContent(chars, mLineHeight);
            mNative.setText(mSpannableStringBuilder);
        } else {
            mNative.setText(chars);
        }
    }

    /**
     * Returns an empty string for null or empty input, otherwise the currency sign followed by
     * BusineseeUtil.parseDivision of the text with 100.0.
     */
    private String getPriceText(String Text) {
        String price = "";
        if (TextUtils.isEmpty(Text)) {
            return price;
        }
        return "¥" + BusineseeUtil.parseDivision(Text, 100.0);
    }

    @Override
    protected boolean setAttribute(int key, int value) {
        // Int values are widened into the float spacing fields, and the HTML flag turns on for any
        // positive value.
        if (key == -667362093) {
            mLineSpaceMultipiler = value;
        } else if (key == -1118334530) {
            mLineSpaceExtra = value;
        } else if (key == 506010071) {
            mSupportHtmlStyle = (value > 0);
        } else if (key == 390232059) {
            mNative.setMaxLines(value);
        } else if (key == -515807685) {
            // Line height and max width arrive in dp and are converted to pixels with Utils.dp2px.
            mLineHeight = Utils.dp2px(value);
        } else if (key == maxEmsId) {
            mNative.setMaxEms(value);
        } else if (key == maxLengthId) {
            mNative.setMaxWidth(Utils.dp2px(value));
        } else {
            return super.setAttribute(key, value);
        }
        return true;
    }

    @Override
    protected boolean setAttribute(int key, float value) {
        if (key == -667362093) {
            mLineSpaceMultipiler = value;
        } else if (key == -1118334530) {
            mLineSpaceExtra = value;
        } else if (key == 506010071) {
            mSupportHtmlStyle = (value > 0);
        } else if (key == -515807685) {
            mLineHeight = Utils.dp2px(value);
        } else if (key == maxLengthId) {
            mNative.setMaxWidth(Utils.dp2px(value));
        } else {
            return super.setAttribute(key, value);
        }
        return true;
    }

    @Override
    protected boolean setRPAttribute(int key, int value) {
        // Only line height and max width accept rp units, converted with Utils.rp2px; every other
        // key goes to the parent.
        if (key == -515807685) {
            mLineHeight = Utils.rp2px((double) value);
            return true;
        } else if (key == maxLengthId) {
            mNative.setMaxWidth(Utils.rp2px((double) value));
            return true;
        }
        return super.setRPAttribute(key, value);
    }

    @Override
    protected boolean setRPAttribute(int key, float value) {
        if (key == -515807685) {
            mLineHeight = Utils.rp2px((double) value);
            return true;
        } else if (key == maxLengthId) {
            mNative.setMaxWidth(Utils.rp2px((double) value));
            return true;
        }
        return super.setRPAttribute(key, value);
    }

    @Override
    protected boolean setAttribute(int key, String value) {
        // The parent gets the first chance; if it declines, a string for the line-height key is
        // stored in mViewCache with type 1 instead of being applied now, and any other key returns
        // false.
        if (!super.setAttribute(key, value)) {
            if (key == -515807685) {
                mViewCache.put(this, -515807685, value, 1);
            } else {
                return false;
            }
        }
        return true;
    }

}
