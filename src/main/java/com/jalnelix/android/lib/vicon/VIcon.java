/*
 * Shows one icon-font glyph in a TextView inflated into this LinearLayout. When built from XML,
 * the attributes set glyph text, color, background, pixel size and font, with a dark gray color
 * and the common_icon font as defaults. The public setters change that same TextView afterwards. A
 * glyph that is missing or fails to set shows the fail string over a red background on the layout
 * itself, which a successful setIconData clears.
 */
package com.jalnelix.android.lib.vicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

public class VIcon extends LinearLayout {

    /**
     * Set by initView before initAttrs and every setter use it.
     */
    private TextView iconView;

    public VIcon(Context context) {
        super(context);
        // Without attributes initAttrs is skipped, so the default color and font are not applied.
        initView(context);
    }

    public VIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(context,attrs);
    }

    public VIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttrs(context,attrs);
    }



    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vicom, this);
        iconView = findViewById(R.id.font_icon);
    }

    private void initAttrs(Context context,AttributeSet attrs){
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.VIcon);
        String vicon_iconData=typedArray.getString(R.styleable.VIcon_vicon_iconData);

        // -1 marks an unset attribute; opaque white is also -1 as an int, so a white color or
        // background counts as unset.
        int vicon_color=typedArray.getColor(R.styleable.VIcon_vicon_color,-1);
        int background_color=typedArray.getColor(R.styleable.VIcon_vicon_backgroundColor, -1);
        // getDimension returns pixels, hence the PX unit below, whereas setSize(float) uses sp.
        float vicon_size =typedArray.getDimension(R.styleable.VIcon_vicon_size,-1);
        int vicon_type=typedArray.getResourceId(R.styleable.VIcon_vicon_type,-1);
        if(vicon_color!=-1){
            iconView.setTextColor(vicon_color);
        }else{
            iconView.setTextColor(Color.parseColor("#FF333333"));
        }
        if(background_color!=-1){
            iconView.setBackgroundColor(background_color);
        }
        if(vicon_size!=-1){
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX,vicon_size);
        }
        // A named font that fails to load throws an Error, while a failing default font is only
        // logged.
        if(vicon_type!=-1){
            try {
                Typeface typeFace= ResourcesCompat.getFont(context,vicon_type);
                iconView.setTypeface(typeFace);
            }catch (Exception e){
               throw new Error("字体文件设置错误");
            }
        }else{
            try {
                Typeface typeFace=ResourcesCompat.getFont(context,R.font.common_icon);
                iconView.setTypeface(typeFace);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(vicon_iconData)){
            iconView.setText(vicon_iconData);
        }else {
            iconView.setText(R.string.fail);
            setBackgroundColor(Color.parseColor("#FF0000"));
        }
        typedArray.recycle();
    }

    public void setFontFamily(int fontFamily){
        try {
            Typeface typeFace= ResourcesCompat.getFont(getContext(),fontFamily);
            iconView.setTypeface(typeFace);
        }catch (Exception e){
            throw new Error("字体文件设置错误");
        }
    }

    public void setIconData(Integer codePoint){
        try {
            // setText with an int treats the value as a string resource id; a missing resource or
            // a null value throws and shows the fail state.
            iconView.setText(codePoint);
            // Zero is transparent, clearing any red fail background.
            setBackgroundColor(0);
        }catch (Exception e){
            iconView.setText(R.string.fail);
            setBackgroundColor(Color.parseColor("#FF0000"));
        }
    }

    public void setIconData(String codePoint){
        try {
            // Html.fromHtml turns a character reference such as those in VIconGlyphs into the
            // single glyph character.
            iconView.setText(Html.fromHtml(codePoint));
            setBackgroundColor(0);
        }catch (Exception e){
            iconView.setText(R.string.fail);
            setBackgroundColor(Color.parseColor("#FF0000"));
        }
    }

    public void setSize(float size){
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    public void setSize(int unit, float size){
        iconView.setTextSize(unit,size);
    }


    public void setColor(int color){
        iconView.setTextColor(color);
    }

    public void setIconBackgroundColor(int color){
        iconView.setBackgroundColor(color);
    }

}
