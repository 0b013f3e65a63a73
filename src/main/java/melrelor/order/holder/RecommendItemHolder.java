/*
 * Binds a recommendation card of up to three product cells. Each cell shows an image, a price and
 * an optional coloured tag from the list model, and opens the product detail page on tap. The
 * constructor that takes a listener looks up the close button and the three cells' views by id
 * once. bindItems then fills cells in order, hides the leftover cells and rewires every click
 * listener, so a recycled holder keeps nothing from an earlier model. Closing is reported through
 * CloseListener, which also clears the shared BaseOrderFragment.showRecommend flag.
 */
package melrelor.order.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.fragment.base.BaseOrderFragment;
import com.jalnelix.android.wdb.order.model.response.RecommendItemListModel;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.common.TrackingUtils;

public class RecommendItemHolder extends BaseViewHolder {

    private ImageView closeView;

    /**
     * Holds three cells, built in the constructor in index order 0, 1, 2; bindItems maps list
     * entry i onto cell i.
     */
    private List<ItemCell> itemCells;

    private CloseListener closeListener;

    public interface CloseListener {
        void onClose(RecommendItemListModel listModel, int position);
    }

    public RecommendItemHolder(View itemView) {
        super(itemView);
    }
    /**
     * Only this constructor looks up views, and bindItems relies on the closeView and itemCells
     * set here.
     */
    public RecommendItemHolder(View itemView, CloseListener listener) {
        super(itemView);
        this.closeListener = listener;
        closeView = itemView.findViewById(R.id.iv_close);
        itemCells = new ArrayList<>();
        itemCells.add(new ItemCell((WdImageView) itemView.findViewById(R.id.wdiv_item0),
                (TextView) itemView.findViewById(R.id.tv_price0),
                (TextView) itemView.findViewById(R.id.wdiv_item_tag0)));
        itemCells.add(new ItemCell((WdImageView) itemView.findViewById(R.id.wdiv_item1),
                (TextView) itemView.findViewById(R.id.tv_price1),
                (TextView) itemView.findViewById(R.id.wdiv_item_tag1)));
        itemCells.add(new ItemCell((WdImageView) itemView.findViewById(R.id.wdiv_item2),
                (TextView) itemView.findViewById(R.id.tv_price2),
                (TextView) itemView.findViewById(R.id.wdiv_item_tag2)));
    }

    public void bindItems(final RecommendItemListModel listModel) {

        // The listener is replaced on each bind, so a click reports the model bound last. The
        // position is read at click time with getLayoutPosition rather than captured at bind. The
        // flag reset and the tracking run only when a listener exists.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose(listModel, getLayoutPosition());
                    BaseOrderFragment.showRecommend = false;
                    WDUT.trackClickEvent("order_rec_close");
                }
            }
        });
        int i = 0;
        // Fills as many cells as the smaller of the cell count and the item count. i outlives the
        // loop, so the while below starts at the first unfilled cell. With two items, cells 0 and
        // 1 are filled and cell 2 is hidden.
        for (; i<itemCells.size() && i<listModel.orderRecommendItemModelList.size(); i++) {
            final RecommendItemModel itemModel = listModel.orderRecommendItemModelList.get(i);
            // Visibility is set back explicitly because an earlier bind may have hidden this cell
            // in a recycled holder.
            itemCells.get(i).image.setVisibility(View.VISIBLE);
            itemCells.get(i).price.setVisibility(View.VISIBLE);
            itemCells.get(i).image.load(itemModel.itemMainPic);
            RecommendItemModel.TopTag topTag = null;
            if (!CollectionUtil.isEmpty(itemModel.tagList)) {
                // the last matching tag wins
                for (RecommendItemModel.TopTag tag : itemModel.tagList) {
                    // A tag qualifies if its type is 100 or 130, or if its showType is 0. When
                    // none qualifies, topTag stays null and the tag view is hidden.
                    if (tag.type == 100 ||tag.type == 130 || tag.showType == 0) {
                        topTag = tag;
                    }
                }
                if (topTag != null) {
                    itemCells.get(i).tag.setVisibility(View.VISIBLE);
                    itemCells.get(i).tag.setText(topTag.data);
                    // null marks "not parsed". The background colour is changed only when parsing
                    // succeeded.
                    Integer color = null;
                    try {
                        // Turns a "0x"-prefixed value into the "#" form parseColor accepts. A bad
                        // or null colour is caught and leaves color null.
                        color = Color.parseColor(topTag.color.replace("0x", "#"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // mutate gives this view its own drawable state, so recolouring does not
                    // change other views that share the same background. The cast expects the tag
                    // background to be a GradientDrawable.
                    if (color != null) {
                        ((GradientDrawable) itemCells.get(i).tag.getBackground().mutate()).setColor(color);
                    }
                } else {
                    itemCells.get(i).tag.setVisibility(View.GONE);
                }
            } else {
                itemCells.get(i).tag.setVisibility(View.GONE);
            }

            // Copied into a final local so the click listener can capture the tag chosen for this
            // cell.
            final RecommendItemModel.TopTag finalTopTag = topTag;
            itemCells.get(i).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The route map passes the raw item values. The tracking map below converts
                    // each value by string concatenation and adds tagTitle only when a tag was
                    // chosen.
                    Map<String, String> arg = new HashMap<>();
                    arg.put("product_id", itemModel.itemId);
                    arg.put("adsk", itemModel.adsk);
                    arg.put("spoor", itemModel.spoor);
                    WDBRoute.goodsDetail(itemView.getContext(), arg);

                    Map<String, String> args = new HashMap<>();
                    args.put("shopId", itemModel.sellerId + "");
                    args.put("itemId", itemModel.itemId + "");
                    args.put("adsk", itemModel.adsk + "");
                    args.put("spoor", itemModel.spoor + "");
                    if (finalTopTag != null)
                        args.put("tagTitle", finalTopTag.data);
                    WDUT.commitClickEvent("adskcard_item", args);
                }
            });
            // itemPrice is divided by 100.0 before formatting, so 1999 becomes the string "19.99",
            // which goes to formatPrice and gets the yen sign in front.
            itemCells.get(i).price.setText("￥" + TrackingUtils.formatPrice(itemModel.itemPrice / 100.0 + ""));
        }
        while(i<itemCells.size()) {
            // Image and price use INVISIBLE, so the empty cell keeps its space in the row, while
            // the tag uses GONE.
            itemCells.get(i).image.setVisibility(View.INVISIBLE);
            itemCells.get(i).price.setVisibility(View.INVISIBLE);
            itemCells.get(i).tag.setVisibility(View.GONE);
            i++;
        }
    }

    /**
     * Groups the three views of one cell so bindItems can reach them by a single index.
     */
    private static class ItemCell {

        public TextView price;

        public TextView tag;

        public WdImageView image;

        public ItemCell(WdImageView image, TextView price, TextView tag) {
            this.image = image;
            this.price = price;
            this.tag = tag;
        }
    }

}
