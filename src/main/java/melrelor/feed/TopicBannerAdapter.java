/*
 * Supplies banner pages to an InnerViewPagerAdapter, reading banner beans from the inherited data
 * list. Creating a child inflates the banner layout and attaches a click handler tied to that
 * position. Updating a child loads the banner's image into it. A click reports a tracking event
 * and then navigates to the banner's redirect URL.
 */
package melrelor.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.adapter.InnerViewPagerAdapter;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseBannerBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Banner 填充view 数据绑定
 *
 */
public class TopicBannerAdapter extends InnerViewPagerAdapter {

    private final Context context;

    public TopicBannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View createChildView(int position) {
        return createItemView(position);
    }

    @Override
    public void updateChildView(View child, int position) {
        bindItemView((ViewGroup) child, position);
    }

    public ViewGroup createItemView(final int position) {

        //item的页面元素
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.wdb_follow_topic_banner_item_layout, null);
        //点击监听,上报点击并跳转
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the list on every click, since the data may have changed after the
                // view was created.
                if (mDataList == null || mDataList.isEmpty() || mDataList.size() <= position) {
                    return;
                }

                // Tracking params carry the redirect URL and the position as levelIndex under the
                // event name follow_banner_topic.
                NullMap<String, String> params = new NullMap<>();
                params.put("url", ((BaseBannerBean) mDataList.get(position)).getRedirectUrl());
                params.put("levelIndex", String.valueOf(position));
                WDUT.commitClickEvent("follow_banner_topic", params);

                // Navigation runs after the click event is committed, using the same redirect URL.
                Nav.from(context).toUri(((BaseBannerBean) mDataList.get(position)).getRedirectUrl());
            }
        });
        return viewGroup;
    }


    public void bindItemView(ViewGroup viewGroup, int position) {
        WdImageView imageView = viewGroup.findViewById(R.id.main_img);
        if (isEmpty() || mDataList.size() < position) {
            return;
        }
        BaseBannerBean bannerBean = (BaseBannerBean) getDataItem(position);
        // Clearing when there is no image stops a reused child view from keeping a previous
        // banner's picture.
        if (!TextUtils.isEmpty(bannerBean.getRenderImage())) {
            imageView.load(bannerBean.getRenderImage());
        } else {
            imageView.clear();
        }

    }
}
