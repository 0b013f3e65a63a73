package com.jalnelix.expcommunity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 一个用于显示链接信息的组件
 */
public class LinkTabView extends FrameLayout {

    private ImageView cancelButton;
    private WdImageView contentImage;
    private TextView contentText;

    private CancelTabListener cancelListener;

    public LinkTabView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LinkTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LinkTabView(@NonNull Context context,
                       @Nullable AttributeSet attrs,
                       @AttrRes int defStyleAttr) {
        super(context,
                attrs,
                defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public LinkTabView(@NonNull Context context,
                       @Nullable AttributeSet attrs,
                       @AttrRes int defStyleAttr,
                       @StyleRes int defStyleRes) {
        super(context,
                attrs,
                defStyleAttr,
                defStyleRes);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_link_tab, this);
        cancelButton = findViewById(R.id.cancel_btn);
        contentImage = findViewById(R.id.content_img);
        contentText = findViewById(R.id.content_text);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.cancelTab();
                }
            }
        });
    }

    public void showLoading(){
        contentImage.showImgWithResId(R.drawable.link_loading_icon);
        contentText.setText("正在查找链接，请耐心等待...");
    }

    public void showImageAndText(String url,String content){
        contentImage.showImgWithUri(url);
        contentText.setText(content);
    }

    public void setTextContent(String content){
        contentText.setText(content);
    }

    public void showDefaultImage(){
        contentImage.showImgWithResId(R.drawable.lib_group_topic_default_icon);
    }

    public void setError(String err){
        contentImage.showImgWithResId(R.drawable.link_loading_icon);
        contentText.setText(err);
    }

    public LinkTabView hideCancelButton(){
        cancelButton.setVisibility(GONE);
        return this;
    }

    public void setCancelListener(CancelTabListener cancelListener){
        this.cancelListener = cancelListener;
    }

    public  interface CancelTabListener{
        void cancelTab();
    }
}
