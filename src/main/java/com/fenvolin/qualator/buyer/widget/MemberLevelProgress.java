/*
 * Holds a member-level progress display. It inflates a layout into this RelativeLayout and keeps
 * references to its progress bar, indicator image, four dots, four labels and invite text. Only
 * the two constructors taking attributes exist, so the view is built from a layout with
 * attributes.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 会员级别进度条
 */

public class MemberLevelProgress extends RelativeLayout {

    private ProgressBar progressBar;
    private ImageView indicator;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;
    private TextView member1Label;
    private TextView member2Label;
    private TextView member3Label;
    private TextView member4Label;
    private TextView inviteText;
    /**
     * level and progress both start at -1, outside the 0 to 100 range the bar uses.
     */
    private int level = -1;
    private float progress = -1;

    public MemberLevelProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MemberLevelProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated children are attached directly to this view, so the findViewById lookups below
        // search them.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_layout_member_progress, this, true);
        progressBar = findViewById(R.id.progress);
        indicator = findViewById(R.id.indicator);
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        dot4 = findViewById(R.id.dot4);
        member1Label = findViewById(R.id.member1);
        member2Label = findViewById(R.id.member2);
        member3Label = findViewById(R.id.member3);
        member4Label = findViewById(R.id.member4);
        inviteText = findViewById(R.id.tv_invite);
        // A max of 100 makes progress values percentages, from 0 to 100.
        progressBar.setMax(100);
    }

}
