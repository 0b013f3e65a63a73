package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.base.*;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;
import java.util.List;

/**
 * The head of the tip detail: the tip itself with its item, tags and the viewer's relation to it.
 */
public class TipsDetailHead extends BuyerTipsFeedCardBean implements ItemFeedCardType, Serializable {
    public List<ExpTagBean> expTagList;
    public boolean whetherSelf;
    public long feedNum;
    public List<AuthorInfo> popularUserList;
    public String recommendType;

    @Override
    public int getViewType() {
        return 4104;
    }
}
