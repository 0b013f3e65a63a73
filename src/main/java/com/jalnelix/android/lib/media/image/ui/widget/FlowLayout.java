package com.jalnelix.android.lib.media.image.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;

import java.util.Set;

/**
 * Wrapping row of tag pills, one TextTagView per tag; a tap on a pill reaches the item listener.
 */
public class FlowLayout extends com.fenvolin.lib.design.widget.flowlayout.FlowLayout {

    public interface OnItemClickListener {
        void onItemClick(@Nullable View view);
    }

    private OnItemClickListener onItemClickListener;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Replaces the pills with one per tag, in the set's order; null or empty leaves none. */
    public void setTags(@Nullable Set<String> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        int gap = ScreenUtils.dp2px(getContext(), 8f);
        for (String tag : tags) {
            TextTagView tagView = new TextTagView(getContext());
            tagView.setTagData(tag);
            MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagView.getLayoutParams().height);
            lp.rightMargin = gap;
            lp.bottomMargin = gap;
            tagView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v);
                }
            });
            addView(tagView, lp);
        }
    }
}
