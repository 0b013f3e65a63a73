/*
 * Base contract for a card declaration: each subclass gives a layout id, a factory that wraps an
 * inflated item view in its ViewHolder, and the card type codes it handles, with the generic
 * parameters tying that holder to a bean type.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.io.Serializable;

/**
 * 声明式动态卡片cell
 */
public abstract class BaseCardDeclare<V extends BaseViewHolder, T extends BaseFeedBean> implements Serializable {

    /**
     * 生成布局id
     */
    public abstract int getLayoutId();

    /**
     * 生成对应的ViewHolder
     */
    public abstract V createViewHolder(View itemView);

    /**
     * 声明关联的一个或者多个卡片type
     */
    public abstract int[] declareTypeList();

    /**
     * Exposure tracking parameters default to FeedTrackUtil.getTrackParams for the bean;
     * subclasses can override this to change them.
     */
    protected NullMap<String, String> createExposeParam(T bean) {
        return FeedTrackUtil.getTrackParams(bean);
    }

}
