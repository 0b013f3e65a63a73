/*
 * Renders one page of the extension panel as a 4-column RecyclerView grid with 24 dp side padding.
 * init creates the RecyclerView once; bindExts then sizes the gaps from the screen width, fills a
 * new ConversationExtAdapter with the page's entries and passes on the click listener. The
 * listener must be set before bindExts, since bindExts copies it into the adapter.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.List;

public class ConversationExtPageView extends LinearLayout {

    public interface OnExtClickListener {
        void onClick(int position, ConversationExt ext, View view);
    }

    /**
     * Eight entries fill two rows of the 4-column grid; ConversationExtPagerAdapter uses this
     * value to slice and count pages.
     */
    public static final int ITEMS_PER_PAGE = 8;

    RecyclerView recyclerView;
    /**
     * Only stored and returned here; it is not used for layout.
     */
    private int pageIndex;
    private OnExtClickListener clickListener;

    public ConversationExtPageView(Context context) {
        super(context);
        init(context);
    }

    public ConversationExtPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationExtPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ConversationExtPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        int padding = AppUtil.DensityUtil.dip2px(getContext(), 24);

        recyclerView = new RecyclerView(getContext());
        LayoutParams recyclerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(recyclerView, recyclerParams);
        // The same 24 dp is used again in bindExts, where it is subtracted from the width.
        setPadding(padding, 0, padding, 0);
    }

    public void bindExts(List<ConversationExt> exts) {

        int padding = AppUtil.DensityUtil.dip2px(getContext(), 24);
        int iconSize = AppUtil.DensityUtil.dip2px(getContext(), 60);
        // Space left for the three gaps between four 60 dp icons; at 1080 px wide and density 3:
        // (1080 - 144 - 720) / 3 = 72 px.
        int hSpace = (AppUtil.getScreenWidth(getContext()) - padding * 2 - iconSize * 4) / 3;
        ConversationExtAdapter adapter = new ConversationExtAdapter();
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        // Each bindExts call adds one more decoration to the RecyclerView.
        ExtItemDecoration decoration = new ExtItemDecoration(4, hSpace, padding);
        recyclerView.addItemDecoration(decoration);
        adapter.setNewData2(exts);
        // Passes on the listener held at this moment; a later setOnExtViewClickListener does not
        // reach this adapter.
        adapter.setClickListener(clickListener);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public void setOnExtViewClickListener(OnExtClickListener listener) {
        this.clickListener = listener;
    }
}
