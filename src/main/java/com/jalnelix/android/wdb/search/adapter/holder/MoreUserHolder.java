/*
 * Footer row that opens the full user search list for the current keyword. setKeyword must be
 * called before a tap; when the keyword is null or empty the tap does nothing, otherwise it is
 * URI-encoded into the list URL and opened through HybridClient.
 */
package com.jalnelix.android.wdb.search.adapter.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder;

public class MoreUserHolder extends SearchItemBaseHolder {
    private String keyword;

    public MoreUserHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserList();
            }
        });
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private void openUserList() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        HybridClient.toStaticH5(AppUtil.getAppContext(), "weidianbuyer://wdb/search_user_list?keyword=" + Uri.encode(keyword));
    }
}
