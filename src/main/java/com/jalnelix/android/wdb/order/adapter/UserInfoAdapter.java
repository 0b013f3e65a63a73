/*
 * Lists groups of custom info, one row per NewCustomInfo. Each row shows its template name as a
 * title, then a label per entry, and for "pic" entries a horizontal image list under the label.
 * Data comes from setCustomInfos, and getItemCount returns 0 while it is null. On each bind, a
 * recycled holder first drops the views that earlier binds added, keeping only the item layout's
 * own children, and then adds fresh views for the new row.
 */
package com.jalnelix.android.wdb.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.detail.CustomInfos;
import com.jalnelix.android.wdb.order.model.response.detail.NewCustomInfo;

import java.util.ArrayList;

public class UserInfoAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list as passed in; a null list shows no rows.
     */
    private ArrayList<NewCustomInfo> customInfos;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates UserInfoViewHolder.
        bindUserInfoViewHolder((UserInfoViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserInfoViewHolder(parent, viewType);
    }

    public void setCustomInfos(ArrayList<NewCustomInfo> customInfos) {
        // Nothing is notified here, so a list already on screen will not refresh until the caller
        // notifies the adapter.
        this.customInfos = customInfos;
    }

    public UserInfoViewHolder createUserInfoViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout params from the XML are not applied,
        // and the RecyclerView gives the item its default params.
        return new UserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_order_qr_user_info_item, null));
    }

    public void bindUserInfoViewHolder(UserInfoViewHolder holder, int position) {
        // The row's templateName is passed on as the title text.
        holder.bind(customInfos.get(position), customInfos.get(position).templateName);
    }

    @Override
    public int getItemCount() {
        return customInfos == null ? 0 : customInfos.size();
    }

    public static class UserInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView templeNameView;
        private LinearLayout customInfoLayout;
        private LinearLayout.LayoutParams layoutParams = null;
        /**
         * Counts the children declared in the item layout before any bind adds views; bind only
         * removes views at or after this index.
         */
        private int staticChildCount;

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            templeNameView = itemView.findViewById(R.id.tv_temple_name);
            customInfoLayout = itemView.findViewById(R.id.custom_info_ll);
            staticChildCount = customInfoLayout.getChildCount();
        }

        public void bind(NewCustomInfo customInfo, String templeName) {
            // The params are built on the first bind and shared by every view added later: a 39dp
            // left margin and a 6dp bottom margin, converted to pixels.
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int defaultPadding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6);
                int leftMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 39);
                layoutParams.setMargins(leftMargin, 0, 0, defaultPadding);
            }

            templeNameView.setText(templeName);
            // Drops the views from the previous bind. For example, with 2 layout children and 3
            // added views this calls removeViews(2, 3), leaving 2.
            customInfoLayout.removeViews(staticChildCount, customInfoLayout.getChildCount() - staticChildCount);
            for (int j = 0; j < customInfo.customInfos.size(); j++) {
                CustomInfos info = customInfo.customInfos.get(j);
                TextView textView = new TextView(customInfoLayout.getContext());
                textView.setTextColor(0xff666666);
                textView.setTextSize(13);
                // A "pic" entry shows "name：" and then its image list; with null or empty imgs,
                // neither the label nor the list is added.
                if (!TextUtils.isEmpty(info.format)
                        && "pic".equals(info.format)) {
                    textView.setText(String.format("%s：", info.name));
                    if (info.imgs == null || info.imgs.size() <= 0){
                        continue;
                    }
                    // add text view to container
                    customInfoLayout.addView(textView, layoutParams);
                    // add pic recycle view to container
                    addPicsView(info, customInfoLayout.getContext(), customInfoLayout, layoutParams);
                } else {
                    // Other entries show "name：value"; String.format prints a null value as
                    // "null".
                    textView.setText(String.format("%s：%s", info.name, info.value));
                    customInfoLayout.addView(textView, layoutParams);
                }
            }
        }

        /**
         * Builds a new horizontal RecyclerView for each pic entry on every bind, backed by a
         * CustomInfoPicsAdapter over info.imgs and laid out with the same margins as the labels.
         */
        private void addPicsView(CustomInfos info, Context context, LinearLayout parent, LinearLayout.LayoutParams layoutParams) {
            RecyclerView picsView = new RecyclerView(context);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            picsView.setLayoutManager(linearLayoutManager);
            CustomInfoPicsAdapter picsAdapter = new CustomInfoPicsAdapter();
            picsAdapter.setData(info.imgs);
            picsView.setAdapter(picsAdapter);
            parent.addView(picsView, layoutParams);
        }
    }
}
