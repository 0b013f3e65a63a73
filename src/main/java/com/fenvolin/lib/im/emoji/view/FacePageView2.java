/*
 * A page for a group of the user's custom faces, laid out in five columns. With no items it shows
 * an empty view that opens FaceCustomControlActivity. Otherwise it builds its own grid in place of
 * the parent's: an emoji-typed item also opens that activity, and any other item is inserted under
 * the same panel scope check as in the parent.
 */
package com.fenvolin.lib.im.emoji.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;

/**
 * Desc: 自定义表情的FacePageView
 */
public class FacePageView2 extends FacePageView {

    public FacePageView2(Context context, FaceGroup faceGroup, int viewIndex, int innerIndex) {
        super(context, faceGroup, viewIndex, innerIndex, 5);
    }

    @Override
    public void init() {
        if (mFaceGroup.getItemCount() <= 0) {
            //加载自定义表情Empty
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.lib_im_face_custom_empty_view, null);
            //跳转到自定义表情管理页面
            emptyView.findViewById(R.id.im_face_custom_empty_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goCustomFaceControl();
                }
            });
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(emptyView, layoutParams);
        } else {
            buildRecyclerView();
            buildPreview();
        }
    }

    /**
     * Private, so it does not override the parent's method; init here calls this version, which
     * adds no top margin and handles no delete tag.
     */
    private void buildRecyclerView() {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mRecyclerView, layoutParams);
        mRecyclerAdapter = new FacePageRecyclerAdapter(getContext(), mFaceGroup, mFaceInnerIndex, new OnItemClickCallback<FaceItem>() {
            @Override
            public void onClick(View v, FaceItem item) {
                // In a custom group, an emoji-typed item opens the management page instead of
                // being inserted as a face.
                if (item.isEmoji) {//emoji自定义跳到自定义表情管理页面
                    goCustomFaceControl();
                } else {
                    if (itemClickListener != null) {
                        // Same lock and scope check as in the parent, so an item is inserted only
                        // while FaceManager's panel snapshot still carries this page's token.
                        synchronized (FaceManager.getInstance()) {
                            //只有当前面板的作用域仍有效时才插入
                            if (FaceManager.getInstance().getPanelSnapshot().getScopeToken().equals(panelScope)) {
                                itemClickListener.onInsertFace(mFaceGroup, item);
                            }
                        }
                    }
                }
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), mGridColumnCount));
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private void goCustomFaceControl() {
        // Starts the management screen from this view's context.
        Intent intent = new Intent(getContext(), FaceCustomControlActivity.class);
        getContext().startActivity(intent);
    }
}
