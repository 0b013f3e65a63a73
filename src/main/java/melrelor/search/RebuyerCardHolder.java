/*
 * Fills a returning-customer card with up to four product pictures and a product count, and opens
 * the rebuyer item list for the keyword when tapped. The constructor collects the four image views
 * from the nested layout once. bind loads or hides them, sets the count text, stores the keyword
 * and installs the click handler, which then calls the inherited reportSayingClick.
 */
package melrelor.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.ReturnCustomerHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RebuyerCardHolder extends ReturnCustomerHolder {
    private List<WDImageView> productImages;
    private LinearLayout imagesContent;
    private TextView productNumView;


    public RebuyerCardHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_return_customer, parent, false));
        setBackground();
        imagesContent = itemView.findViewById(R.id.imgs_content);
        productNumView = itemView.findViewById(R.id.product_num_tv);

        // The order is the first two children of imagesContent's first group, then the first two
        // of its second group, so slot i shows items.get(i). The layout must nest the views this
        // way, or the casts fail.
        productImages = new ArrayList<>();
        productImages.add((WDImageView) ((ViewGroup) imagesContent.getChildAt(0)).getChildAt(0));
        productImages.add((WDImageView) ((ViewGroup) imagesContent.getChildAt(0)).getChildAt(1));
        productImages.add((WDImageView) ((ViewGroup) imagesContent.getChildAt(1)).getChildAt(0));
        productImages.add((WDImageView) ((ViewGroup) imagesContent.getChildAt(1)).getChildAt(1));

    }

    @Override
    public void bind(int index, List<SearchItemDO> items, long cnt, String keyword) {
        // The keyword is stored in the field so the click handler reads the keyword from the most
        // recent bind.
        this.keyword = keyword;

        if (items != null) {
            // Slots past the list size turn INVISIBLE rather than GONE, so the grid keeps its
            // shape; items beyond four are ignored. A null list hides every slot.
            for (int i = 0; i < productImages.size(); ++i) {
                if (i < items.size()) {
                    productImages.get(i).setVisibility(View.VISIBLE);
                    productImages.get(i).load(items.get(i).itemMainPic);
                } else {
                    productImages.get(i).setVisibility(View.INVISIBLE);
                }
            }

        } else {
            for (WDImageView image : productImages) {
                image.setVisibility(View.INVISIBLE);
            }
        }
        // cnt is formatted through %d, so 12 shows as "12件商品".
        productNumView.setText(String.format("%d件商品", cnt));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("keyword", RebuyerCardHolder.this.keyword);
                // The keyword goes into the search_rebuyer_items route as a parameter, and the
                // built URL is routed from the item view's context.
                String rebuyerUri = RouteUtils.getRouteURL("search_rebuyer_items", params);
                RouteUtils.route(itemView.getContext(), rebuyerUri);

                reportSayingClick();
            }
        });
    }


}
