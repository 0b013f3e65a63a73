/*
 * Binds one search result into a promotional spot card showing a picture, name, promotion text,
 * recommendation reason, button text and an optional logo. The inflating constructor looks up all
 * child views and makes the name and button text bold, and bind then fills them from a SearchItem.
 * Tapping the content area routes to the item's url and records a "dollBargain" click event
 * carrying that url.
 */
package melrelor.search;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class DoubleSpotHolder extends BaseSearchHolder {

    private View contentView;
    private WdImageView picView;
    private TextView nameView;
    private TextView reasonView;
    private TextView btnView;
    private TextView promotionView;
    private WdImageView logoView;

    public DoubleSpotHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_double_spot_zone, parent, false));
        initViews();
    }

    public DoubleSpotHolder(View itemView) {
        super(itemView);

    }

    private void initViews() {
        picView = itemView.findViewById(R.id.item_pic);
        logoView=itemView.findViewById(R.id.item_logo);
        nameView = itemView.findViewById(R.id.item_name);
        promotionView=itemView.findViewById(R.id.item_promotion);
        reasonView = itemView.findViewById(R.id.item_recommend_reason);
        btnView = itemView.findViewById(R.id.item_btn_text);
        contentView=itemView.findViewById(R.id.item_content);

        FontUtils.changeViewFont(nameView, Typeface.BOLD);
        FontUtils.changeViewFont(btnView, Typeface.BOLD);
    }

    /**
     * Each call sets a new click listener that captures this item, so a recycled holder routes and
     * tracks only the item bound last.
     */
    public void bind(final SearchItem item) {
        btnView.setText(item.btnText);
        picView.load(item.pic);
        promotionView.setText(item.promotionText);
        nameView.setText(item.name);
        loadLogo(item);
        reasonView.setText(item.recommendReason);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteUtils.route(itemView.getContext(),item.url);
                trackDollClick(item);
            }
        });
    }

    /**
     * Gives the logo a fixed height of 21dp and a width scaled by the image ratio read from the
     * URL; for example, if 21dp is 63px and the ratio is 2.5, the width is 157px because the int
     * cast drops the .5.
     */
    private void loadLogo(SearchItem item) {
        String logo=item.logo;
        // With an empty logo URL nothing is loaded, and the view keeps its current size and
        // visibility.
        if (!TextUtils.isEmpty(logo)) {
            float scale = ImageRatioUtil.getImageRatio(logo);
            int h = AppUtil.DensityUtil.dip2px(logoView.getContext(), 21);
            int w = (int) (h * scale);

            logoView.load(logo);

            // The size is written onto the view's existing layout params and set back, so the view
            // must already have params from the inflated layout.
            ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            logoView.setLayoutParams(layoutParams);
        }
    }
    private void trackDollClick(SearchItem item) {
        Map<String, Object> trackMap = new HashMap<>();
        trackMap.put("url",item.url);
        WDUT.trackClickEvent("dollBargain",trackMap);
    }
}
