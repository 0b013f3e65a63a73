/*
 * Lists personal-circle banners; each row shows the banner image, title and description. A tap
 * records a "banner" click event with the target URL and title, then opens that URL as a static H5
 * page. Every row inflates the same header-item layout whatever its type, and clearAll empties the
 * list and redraws.
 */
package melrelor.feed2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalCircleEnterModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class PersonalCircleBannerAdapter extends BaseQuickAdapter<PersonalCircleEnterModel.BannerListBean> {

    @Override
    protected void convert(BaseViewHolder helper, PersonalCircleEnterModel.BannerListBean item, int position) {
        bindBanner(helper, item, position);
    }

    /**
     * bind the banner
     */
    protected void bindBanner(BaseViewHolder holder, final PersonalCircleEnterModel.BannerListBean banner, int position) {
        WdImageView headerImageView = holder.itemView.findViewById(R.id.header_img);
        TextView titleTextView = holder.itemView.findViewById(R.id.tv_head_title);
        TextView desTextView = holder.itemView.findViewById(R.id.tv_head_des);

        // A null banner leaves the views with whatever a recycled row showed before.
        if (banner != null) {
            headerImageView.load(banner.imgUrl);
            titleTextView.setText(banner.title);
            desTextView.setText(banner.description);
        }

        // The listener is set on every bind, replacing the one from the row's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>(1);
                map.put("url", banner.targetUrl);
                map.put("title", banner.title);
                WDUT.trackClickEvent("banner", map);
                HybridClient.toStaticH5(AppUtil.getAppContext(), banner.targetUrl);
            }
        });
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(getItemView(R.layout.wdb_homepage_head_item, parent));

    }

    @Override
    protected int getDefItemViewType(int position) {
        // bannerType only separates recycling pools; onCreateDefViewHolder ignores it and always
        // inflates the same layout.
        return mData.get(position).bannerType;
    }

    /**
     * clear all the data
     */
    public void clearAll() {
        // Clears the backing list in place and redraws all rows at once.
        mData.clear();
        notifyDataSetChanged();
    }
}
