/*
 * Shows thumbnails of the commodities linked so far as a row of child views, keeping a set of
 * beans in step with the children. addItem adds a view only when the set accepts the bean, so
 * equal beans never appear twice; each child carries its bean as its tag, which removeItem uses to
 * find the view. Tapping a thumbnail removes it and then reports the bean through ImgDelCallback.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.ArraySet;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 已关联的商品展示view
 *
 */

public class FeedSelectAddedItemsLayout extends LinearLayout {

    /**
     * Membership follows the bean's equals and hashCode; this set must hold exactly the beans
     * whose views are children.
     */
    private ArraySet<FollowCommodityBean> addedItems;
    private ImgDelCallback imgDelCallback;
    public FeedSelectAddedItemsLayout(Context context) {
        super(context);
        initList();
    }

    public FeedSelectAddedItemsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList();
    }

    public FeedSelectAddedItemsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initList();
    }

    private void initList() {
        addedItems = new ArraySet<>();
    }

    public void addItem(final FollowCommodityBean item) {
        if (FollowCommonUtil.isNull(item)) {
            return;
        }
        if (addedItems.add(item)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every thumbnail, the first included, gets a 10 dp left margin.
            params.setMargins(AppUtil.DensityUtil.dip2px(getContext(),10), 0, 0, 0);
            addView(createItemView(item), params);
        }
    }

    public void clearItems() {
        addedItems.clear();
        // Empties both without calling the delete callback, unlike a thumbnail tap.
        removeAllViews();
    }

    public void removeItem(final FollowCommodityBean item) {
        if (FollowCommonUtil.isNull(item)) {
            return;
        }
        if (addedItems.remove(item)) {
            // ArraySet 不保持插入顺序，按 tag 查找对应的子 view
            for (int index = 0; index < getChildCount(); index++) {
                // Matching uses equals on the tag, the same rule as the set, so the view removed
                // is the one added for an equal bean.
                if (item.equals(getChildAt(index).getTag())) {
                    removeViewAt(index);
                    break;
                }
            }
        }
    }

    private View createItemView(final FollowCommodityBean bean) {
        // Inflated without a parent, so the size comes from the params passed in addItem.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_feed_shop_search_item_view, null);
        rootView.setTag(bean);
        WdImageView imgView = rootView.findViewById(R.id.item_img);
        imgView.load(bean.itemMainPic);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is removed before the callback runs, so the callback already sees the
                // row without this bean.
                removeItem(bean);
                if (imgDelCallback != null) {
                    imgDelCallback.onItemDeleted(bean);
                }
            }
        });
        return rootView;
    }

    public void setImgDelCallBack(ImgDelCallback callBack) {
        this.imgDelCallback = callBack;
    }
    public interface ImgDelCallback {
        void onItemDeleted(FollowCommodityBean bean);
    }
}
