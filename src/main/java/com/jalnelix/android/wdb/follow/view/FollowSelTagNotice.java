/*
 * Dismissible notice bar whose showing is gated by a persisted boolean read through FileUtils,
 * which defaults to true. Tapping close writes false, so every later show call returns at once,
 * across restarts of the view. The shown field tracks only the current on-screen state, and
 * detaching resets it.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.follow.R;

public class FollowSelTagNotice extends FrameLayout {

    private View container;
    private TextView noticeText;
    private ImageView closeButton;
    private boolean shown;

    public FollowSelTagNotice(Context context) {
        super(context);
        initView(context);
    }

    public FollowSelTagNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FollowSelTagNotice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attach set to true returns the root, so container is this FrameLayout
        // itself, and hiding it hides the whole notice.
        container = LayoutInflater.from(context).inflate(R.layout.wdb_follow_tag_notice_layout, this, true);
        noticeText = container.findViewById(R.id.notice_tv);
        closeButton = container.findViewById(R.id.img_close);
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.wdb_follow_sel_tag_close));
        setBackgroundColor(Color.parseColor("#FFFFE8E8"));
    }

    public boolean isNoticeShown() {
        return shown;
    }

    /**
     * Close-button visibility updates even when the notice is already up, but in that case only
     * the text changes. The close listener is set on the first show.
     */
    public void show(String msg, boolean closeBtnVisible) {
        boolean show = FileUtils.loadBoolean(getContext(), "follow_feed_show_sel_tag_notice", true);
        if (!show) {
            return;
        }
        closeButton.setVisibility(closeBtnVisible ? VISIBLE : GONE);
        if (isNoticeShown()) {
            noticeText.setText(msg);
            return;
        }
        noticeText.setText(msg);
        shown = true;
        container.setVisibility(VISIBLE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.saveBoolean(getContext(), "follow_feed_show_sel_tag_notice", false);
                hide();
            }
        });
    }

    public void showAddTagHint() {
        show("添加一个标签，会让更多新客户看到", true);
    }

    /**
     * Hides the notice and resets shown, so a show after reattaching goes through the full path
     * again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (container != null) {
            container.setVisibility(GONE);
        }
        shown = false;
    }

    /**
     * Does nothing when not shown. Unlike the close button, it does not persist the flag, so a
     * later show can display the notice again.
     */
    public void hide() {
        if (!shown) {
            return;
        }
        container.setVisibility(GONE);
        shown = false;
    }
}
