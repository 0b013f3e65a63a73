package com.jalnelix.android.lib.share.ui.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.share.R;
import com.jalnelix.android.lib.share.vap.response.FriendListResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 好友列表的一行：头像和昵称。
 */
public class FriendsAdapter extends BaseQuickAdapter<FriendListResponse.Friend> {

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(getItemView(R.layout.share_item_contact, parent));
    }

    @Override
    protected void convert(BaseViewHolder holder, FriendListResponse.Friend item, int position) {
        if (item == null) {
            return;
        }
        WdImageView avatar = holder.itemView.findViewById(R.id.share_contact_avatar);
        TextView name = holder.itemView.findViewById(R.id.share_contact_name);
        avatar.showImgWithUri(item.logo);
        name.setText(item.nickName);
    }
}
