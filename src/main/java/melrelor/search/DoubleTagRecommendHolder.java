/*
 * Shows a tag recommendation card of up to three products, each as one line with a picture, name
 * and price. The constructor resolves the three line groups by id and keeps their child views in
 * LineViews records. bind sets the header text and then fills the lines in order. Tapping a line
 * opens the goods detail page with the product's ids and search context, then calls the inherited
 * reportClick.
 */
package melrelor.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.TagRecommendHolder2;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.util.PriceFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoubleTagRecommendHolder extends TagRecommendHolder2 {

    private TextView recommendNameView;

    // line
    private int[] lineIds = {R.id.line_one, R.id.line_two, R.id.line_three};
    /**
     * Holds one entry per id in lineIds, filled in order by the constructor. Each line group must
     * hold the picture, name and price as its first three children.
     */
    private LineViews[] lineHolders = new LineViews[3];

    public DoubleTagRecommendHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_tag_recommend, parent, false));
        setBackground();
        recommendNameView = itemView.findViewById(R.id.recommend_name);

        for (int i = 0; i < 3; ++i) {
            LineViews lineViews = new LineViews();
            ViewGroup line = itemView.findViewById(lineIds[i]);
            lineViews.line = line;
            lineViews.picView = (WDImageView) line.getChildAt(0);
            lineViews.nameView = (TextView) line.getChildAt(1);
            lineViews.priceView = (TextView) line.getChildAt(2);
            lineHolders[i] = lineViews;
        }
    }

    @Override
    public void bind(final List<SearchItemDO> products, final String tagName, final String tagTitle) {
        // The header uses tagTitle when it is present; otherwise it shows "#" + tagName + a space
        // + the keyword, so tag "red" with keyword "dress" shows "#red dress".
        if (!TextUtils.isEmpty(tagTitle)) {
            recommendNameView.setText(tagTitle);
        } else {
            recommendNameView.setText("#" + tagName + " " + mFilterInfo.keyword);
        }
        bindLines(products, tagName);
    }

    /**
     * Products after the third are ignored. Lines without a product become INVISIBLE and
     * unclickable, so the card keeps its height when it has only one or two products.
     */
    private void bindLines(final List<SearchItemDO> products, final String tagName) {
        for (int i = 0; i < lineHolders.length; ++i) {
            if (i < products.size()) {
                final SearchItemDO product = products.get(i);
                if (lineHolders[i] != null) {
                    lineHolders[i].line.setVisibility(View.VISIBLE);
                    lineHolders[i].line.setClickable(true);
                    lineHolders[i].picView.load(product.itemMainPic);
                    // The price is divided by 100 before formatting, so an itemPrice of 1999 is
                    // formatted from 19.99 and then prefixed with the yuan sign.
                    lineHolders[i].priceView.setText("￥" + PriceFormatter.format(product.itemPrice / 100.0));
                    lineHolders[i].line.setOnClickListener(v -> onProductClick(product, tagName, v));
                    lineHolders[i].nameView.setText(product.itemName);
                }
            } else {
                lineHolders[i].line.setVisibility(View.INVISIBLE);
                lineHolders[i].line.setClickable(false);
            }
        }
    }

    /**
     * Optional parameters are added only when present: adsk, spoor and top_pic_url only when
     * non-empty, and keyWord only when mFilterInfo exists. The item id is sent under both
     * product_id and itemId.
     */
    private void onProductClick(SearchItemDO product, String tagName, View v) {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", product.itemId);
        params.put("itemId", product.itemId);
        if (!TextUtils.isEmpty(product.adsk)) {
            params.put("adsk", product.adsk);
        }
        if (!TextUtils.isEmpty(product.spoor)) {
            params.put("spoor", product.spoor);
        }
        if (mFilterInfo != null) {
            params.put("keyWord", mFilterInfo.keyword);
        }
        if(!TextUtils.isEmpty(product.itemMainPic)){
            params.put("top_pic_url",product.itemMainPic);
        }
        WDBRoute.goodsDetail(itemView.getContext(), params);
        reportClick(product, tagName);
    }

    private class LineViews {
        View line;
        WDImageView picView;
        TextView nameView;
        TextView priceView;
    }
}
