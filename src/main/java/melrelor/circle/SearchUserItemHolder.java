/*
 * A search row that, when tapped, opens the user-list search page for the current keyword. The
 * click listener is attached once in the constructor and reads the keyword field only at tap time,
 * so setKeyword can be called at any point before a tap.
 */
package melrelor.circle;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;

/**
 * 搜索对卖家， 跳转到列表页
 **/
public class SearchUserItemHolder extends BaseSearchHolder {
    private String keyword;

    public SearchUserItemHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchList();
            }
        });
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Clicks do nothing until setKeyword gives a non-empty keyword. The keyword is encoded and
     * appended to the URL.
     */
    private void openSearchList() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Uri.encode escapes spaces and reserved characters, so a keyword containing & or = cannot
        // break the query string.
        String jumpUrl = "weidianbuyer://wdb/search_user_list?keyword=" + Uri.encode(keyword);
        HybridClient.toStaticH5(AppUtil.getAppContext(), jumpUrl);
    }
}
