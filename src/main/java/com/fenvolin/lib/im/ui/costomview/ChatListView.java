package com.fenvolin.lib.im.ui.costomview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Message list that asks for the next page when scrolled to its top (older messages) or its
 * bottom (newer ones). Each end asks once until its load is reported complete, and only while
 * loading at that end is enabled.
 */
public class ChatListView extends ListView implements AbsListView.OnScrollListener {

    public interface LoadChatListener {
        void onHeaderLoad();

        void onFooterLoad();

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private LoadChatListener mLoadChatListener;
    private boolean mNeedHeaderLoad = true;
    private boolean mNeedFooterLoad;
    private boolean mHeaderLoading;
    private boolean mFooterLoading;

    public ChatListView(Context context) {
        this(context, null);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
        super.setOnScrollListener(this);
    }

    public void setLoadChatListener(LoadChatListener listener) {
        mLoadChatListener = listener;
    }

    public void setNeedHeaderLoad(boolean need) {
        mNeedHeaderLoad = need;
    }

    public void setNeedFooterLoad(boolean need) {
        mNeedFooterLoad = need;
    }

    /** The older page asked for at the top has arrived (or failed). */
    public void loadComplete() {
        mHeaderLoading = false;
    }

    /** The newer page asked for at the bottom has arrived (or failed). */
    public void loadFooterComplete() {
        mFooterLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mLoadChatListener == null) {
            return;
        }
        mLoadChatListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (totalItemCount == 0 || visibleItemCount == 0) {
            return;
        }
        if (firstVisibleItem == 0 && mNeedHeaderLoad && !mHeaderLoading) {
            mHeaderLoading = true;
            mLoadChatListener.onHeaderLoad();
        } else if (firstVisibleItem + visibleItemCount >= totalItemCount && mNeedFooterLoad && !mFooterLoading) {
            mFooterLoading = true;
            mLoadChatListener.onFooterLoad();
        }
    }
}
