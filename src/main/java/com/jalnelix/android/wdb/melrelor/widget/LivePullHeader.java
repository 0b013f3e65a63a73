/*
 * A pull-to-refresh header for the SmartRefreshLayout library, built on its classic header base
 * with its own layout. The constructor wires the arrow and progress image views from that layout,
 * gives each a default drawable only when the layout supplied none, and hides both. onStateChanged
 * then keeps the progress view hidden on every refresh state change.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.jalnelix.android.wdb.melrelor.R;

public class LivePullHeader extends InternalClassics<ClassicsHeader> implements RefreshHeader {

    public LivePullHeader(Context context) {
        this(context, null);
    }

    public LivePullHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        inflate(context, R.layout.wdb_live_pull_header, this);
        mArrowView = findViewById(R.id.srl_classics_arrow);
        mProgressView = findViewById(R.id.srl_classics_progress);
        ((android.widget.RelativeLayout.LayoutParams) mArrowView.getLayoutParams()).rightMargin = ((android.widget.RelativeLayout.LayoutParams) mProgressView.getLayoutParams()).rightMargin;

        if (mArrowView.getDrawable() == null) {
            mArrowDrawable = new ArrowDrawable();
            // An opaque gray arrow, given as an ARGB value.
            mArrowDrawable.setColor(0xff666666);
            mArrowView.setImageDrawable(mArrowDrawable);
        }
        if (mProgressView.getDrawable() == null) {
            mProgressDrawable = new ProgressDrawable();
            // The default progress drawable is transparent, so it draws nothing visible even when
            // shown.
            mProgressDrawable.setColor(Color.TRANSPARENT);
            mProgressView.setImageDrawable(mProgressDrawable);
        }
        mProgressView.animate().setInterpolator(null);
        mArrowView.setVisibility(INVISIBLE);
        mProgressView.setVisibility(INVISIBLE);

        try {
            if (context instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                if (fm != null && fm.getFragments().size() > 0) {
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The base class handling is not called. Whatever the new state, the progress image is set
     * invisible.
     */
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        mProgressView.setVisibility(INVISIBLE);
    }
}
