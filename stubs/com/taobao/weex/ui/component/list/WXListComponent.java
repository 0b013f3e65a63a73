// Stand-in for the Weex engine (com.taobao.weex), which can't run here: a list node: its children are the rows of a RecyclerView.
package com.taobao.weex.ui.component.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

public class WXListComponent extends WXVContainer<BounceRecyclerView> {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            cell.removeAllViews();
            View row = getChild(position).getHostView();
            if (row != null) {
                if (row.getParent() instanceof ViewGroup) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                cell.addView(row);
            }
        }

        @Override
        public int getItemCount() {
            return childCount();
        }
    };

    public WXListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected BounceRecyclerView initComponentHostView(Context context) {
        BounceRecyclerView view = new BounceRecyclerView(context);
        view.getInnerView().setAdapter(adapter);
        return view;
    }

    /** The child becomes a row of the list. */
    @Override
    public void addChild(WXComponent child, int index) {
        if (child == null) {
            return;
        }
        int at = index < 0 || index > mChildren.size() ? mChildren.size() : index;
        mChildren.add(at, child);
        adapter.notifyItemInserted(at);
    }
}
