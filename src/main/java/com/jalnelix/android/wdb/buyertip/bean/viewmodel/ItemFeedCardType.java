package com.jalnelix.android.wdb.buyertip.bean.viewmodel;

/**
 * A row of the item feed and the tip detail lists; the view type picks its holder
 * (4097 goods, 4098 recommend title, 4099 full-width tip, 4100 load more, 4101 similar goods title,
 * 4102 half-width tip, 4103 fold footer, 4104 detail head, 4105 detail recommend title,
 * 4112 shop goods title, 4113 no recommendation title, 4114 horizontal tips, 4116 author card).
 */
public interface ItemFeedCardType {
    int getViewType();
}
