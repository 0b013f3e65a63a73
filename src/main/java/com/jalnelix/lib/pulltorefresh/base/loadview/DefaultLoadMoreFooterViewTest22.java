/*
 * Shows a load-more footer either as an animated loading image or as a text hint, never both,
 * because showLoadingView and showLoadMoreText swap their visibility. Loading starts the frame
 * animation, while finish, complete and, when a hint is set, reset stop it and show the text.
 */
package com.jalnelix.lib.pulltorefresh.base.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.lib.pulltorefresh.R;

/**
 * 上拉加载更多View
 */
public class DefaultLoadMoreFooterViewTest22 extends BaseLoadMoreView {

    private Animation fadeInAnimation;
    private TextView loadMoreText;
    public ImageView loadingImage;
    private AnimationDrawable frameAnimation;


    public DefaultLoadMoreFooterViewTest22(Context context) {
        super(context);
    }

    public DefaultLoadMoreFooterViewTest22(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultLoadMoreFooterViewTest22(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View createFooterView(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.wdb_loading_footer_test, this);
        // Inflating with this view as root attaches the footer, so both child views are found on
        // this view.
        loadingImage = (ImageView) findViewById(R.id.ptr_loading_view);
        loadMoreText = (TextView) findViewById(R.id.load_more);

        fadeInAnimation = AnimationUtils.loadAnimation(context,R.anim.wd_loading_anim_in);
        // The image drawable must be an AnimationDrawable for this cast to succeed.
        frameAnimation = (AnimationDrawable) loadingImage.getDrawable();

        return footer;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

    }

    @Override
    public void onLoading() {
        showLoadingView();
        frameAnimation.start();
    }

    @Override
    public void onLoadFinish(boolean hasMore, boolean isLoadError) {
        // hasMore and isLoadError are not read; the text shows whatever hint was last set.
        showLoadMoreText();
    }

    @Override
    public void onReset() {
        // With no hint there is no text to show, so reset leaves the loading image visible,
        // rewound to its first frame.
        if (TextUtils.isEmpty(loadMoreHint)) {
            showLoadingView();
            frameAnimation.selectDrawable(0);
        } else {
            showLoadMoreText();
        }
    }

    @Override
    public void onLoadComplete() {
        showLoadMoreText();
    }

    private void showLoadingView(){
        loadingImage.setVisibility(View.VISIBLE);
        loadMoreText.setVisibility(View.GONE);
    }
    private void showLoadMoreText(){
        // Stopping before hiding means the animation is halted while the image is gone.
        frameAnimation.stop();
        loadingImage.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.VISIBLE);
    }
    @Override
    public void setLoadMoreHint(String loadMoreText) {
        super.setLoadMoreHint(loadMoreText);
        // The parameter shadows the TextView field, so this. is needed. The field is assigned in
        // createFooterView, which must run before this call.
        this.loadMoreText.setText(loadMoreText);
    }
}
