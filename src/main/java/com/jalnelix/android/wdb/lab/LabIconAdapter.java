/*
 * Binds LabItem entries into cards showing title and description. The item's jumpUrl is kept as
 * the title view's tag, so the click listener created once per holder always opens the URL of
 * whatever item is currently bound and logs a "labItem" event carrying the title text.
 */
package com.jalnelix.android.wdb.lab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;

public class LabIconAdapter extends BaseQuickAdapter<LabItem> {


    @Override
    protected void convert(BaseViewHolder holder, LabItem item, int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.mTitleText.setText(item.title);
        // The tag carries the URL because the listener is fixed in the holder constructor, not set
        // per bind.
        vh.mTitleText.setTag(item.jumpUrl);
        vh.mDesText.setText(item.des);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getItemView(R.layout.wdb_lab_view_lab_item, parent));
    }

    public class ViewHolder extends BaseViewHolder {
        public TextView mTitleText;
        public ImageView mImageView;
        public TextView mDesText;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitleText = itemView.findViewById(R.id.wdb_lab_title);
            mDesText = itemView.findViewById(R.id.wdb_lab_des);
            mImageView = itemView.findViewById(R.id.wdb_lab_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // String.valueOf turns a null tag into the text "null" before it reaches Nav.
                    Nav.from(v.getContext()).toUri(String.valueOf(mTitleText.getTag()));
                    HashMap<String, String> args = new HashMap<>(1);
                    // The event uses the displayed title, read back from the view rather than from
                    // the item.
                    args.put("name", mTitleText.getText().toString());
                    WDUT.commitClickEvent("labItem", args);
                }
            });
        }
    }
}
