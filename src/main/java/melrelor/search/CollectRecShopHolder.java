/*
 * Renders a card of four recommended shops under a bold title with an optional bold suffix, in a
 * shadowed double-column or white single-column layout chosen at construction. The constructor
 * looks up the twelve shop views and the two title views, and records the title's layout max
 * width. bind fills the title, then fills the four shop slots from the first four list entries and
 * gives each slot a listener. Every slot listener ends in openShop, which sends a tracking payload
 * and then hands the shop's jumpUrl to Nav.
 */
package melrelor.search;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.CollectRecShopDO;
import com.jalnelix.android.wdb.search.model.response.productsearch.TitleInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectRecShopHolder extends BaseSearchHolder {
    private WDImageView image1, image2, image3, image4;
    private TextView name1, name2, name3, name4;
    private TextView tip1, tip2, tip3, tip4;
    private TextView titleView = null;
    private TextView endTitleView = null;
    /**
     * Max width the layout gives the title, kept so bind can restore it after widening the title
     * for a card without a suffix.
     */
    private int titleMaxWidth;


    public CollectRecShopHolder(ViewGroup parent, LayoutInflater inflater, boolean isDouble) {
        super(inflater.inflate(isDouble ? R.layout.wdb_search_doubble_collect_rec_shop : R.layout.wdb_search_single_collect_rec_shop, parent, false));

        titleView = itemView.findViewById(R.id.rec_shop_title);
        titleMaxWidth = titleView.getMaxWidth();
        endTitleView = itemView.findViewById(R.id.rec_shop_end_title);

        image1 = itemView.findViewById(R.id.rec_shop_image);
        name1 = itemView.findViewById(R.id.rec_shop_name);
        tip1 = itemView.findViewById(R.id.rec_shop_tip);

        image2 = itemView.findViewById(R.id.rec_shop_image2);
        name2 = itemView.findViewById(R.id.rec_shop_name2);
        tip2 = itemView.findViewById(R.id.rec_shop_tip2);

        image3 = itemView.findViewById(R.id.rec_shop_image3);
        name3 = itemView.findViewById(R.id.rec_shop_name3);
        tip3 = itemView.findViewById(R.id.rec_shop_tip3);

        image4 = itemView.findViewById(R.id.rec_shop_image4);
        name4 = itemView.findViewById(R.id.rec_shop_name4);
        tip4 = itemView.findViewById(R.id.rec_shop_tip4);

        if (isDouble) {
            itemView.setBackgroundResource(R.drawable.wdb_search_bg_shadow);
        } else {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    public void bind(List<CollectRecShopDO> items, TitleInfo titleInfo) {

        titleView.setText(titleInfo.prefix);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        // With a suffix, the title is capped at its layout width so both fit on the row. Without
        // one, the cap is lifted to Integer.MAX_VALUE and the suffix view is removed from layout
        // with GONE. Both branches reset the width because a recycled holder may still carry the
        // other state.
        if (!TextUtils.isEmpty(titleInfo.suffix)) {
            titleView.setMaxWidth(titleMaxWidth);
            endTitleView.setText(titleInfo.suffix);
            endTitleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setMaxWidth(Integer.MAX_VALUE);
            endTitleView.setVisibility(View.GONE);
        }

        endTitleView.setTypeface(Typeface.DEFAULT_BOLD);


        // Fewer than four shops, including a null or empty list, returns after the title and
        // leaves shop images, texts and click listeners as they were. A list of six binds only its
        // first four entries.
        if (items == null || items.isEmpty() || items.size() < 4) {
            return;
        }

        CollectRecShopDO crsd1 = items.get(0);
        image1.load(crsd1.imageUrl);
        name1.setText(crsd1.shopName);
        name1.setTypeface(Typeface.DEFAULT_BOLD);
        tip1.setText(crsd1.extend.showInfo);
        CollectRecShopDO crsd2 = items.get(1);
        image2.load(crsd2.imageUrl);
        name2.setText(crsd2.shopName);
        name2.setTypeface(Typeface.DEFAULT_BOLD);
        tip2.setText(crsd2.extend.showInfo);
        CollectRecShopDO crsd3 = items.get(2);
        image3.load(crsd3.imageUrl);
        name3.setText(crsd3.shopName);
        name3.setTypeface(Typeface.DEFAULT_BOLD);
        tip3.setText(crsd3.extend.showInfo);
        CollectRecShopDO crsd4 = items.get(3);
        image4.load(crsd4.imageUrl);
        name4.setText(crsd4.shopName);
        name4.setTypeface(Typeface.DEFAULT_BOLD);
        tip4.setText(crsd4.extend.showInfo);
        // Listeners are replaced on every full bind, each capturing the shop bound to its slot;
        // the clicked view is passed on but not used.
        itemView.findViewById(R.id.rec_shop).setOnClickListener((v) -> onFirstShopClick(crsd1, v));
        itemView.findViewById(R.id.rec_shop2).setOnClickListener((v) -> onSecondShopClick(crsd2, v));
        itemView.findViewById(R.id.rec_shop3).setOnClickListener((v) -> onThirdShopClick(crsd3, v));
        itemView.findViewById(R.id.rec_shop4).setOnClickListener((v) -> onFourthShopClick(crsd4, v));
    }

    private void onFirstShopClick(CollectRecShopDO crsd1, View v) {
        openShop(crsd1);
    }

    private void onSecondShopClick(CollectRecShopDO crsd2, View v) {
        openShop(crsd2);
    }

    private void onThirdShopClick(CollectRecShopDO crsd3, View v) {
        openShop(crsd3);
    }

    private void onFourthShopClick(CollectRecShopDO crsd4, View v) {
        openShop(crsd4);
    }

    /**
     * Builds a JSON payload with the shop id, fixed card type 151 and action go_shop. If a put
     * throws, the stack trace is printed and tracking still runs with whatever was added.
     * Navigation uses the application context, not the view's.
     */
    private void openShop(CollectRecShopDO crsd) {
        JSONObject param = new JSONObject();
        try {
            param.put("shopId", crsd.shopId);
            param.put("cardType", "151");
            param.put("actionName", "go_shop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("similarRecShop", param);
        Nav.from(AppUtil.getAppContext()).toUri(crsd.jumpUrl);
    }
}
