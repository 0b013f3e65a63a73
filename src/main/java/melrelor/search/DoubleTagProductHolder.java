/*
 * Builds the two-column tag-product card by filling the parent class's item list, turning each
 * child of card_view after the first into one TagItem.
 */
package melrelor.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.TagProductHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

public class DoubleTagProductHolder extends TagProductHolder {

    public DoubleTagProductHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_tag_product, parent, false));
        setBackground();
        itemViews = new ArrayList<>();
        ViewGroup container = itemView.findViewById(R.id.card_view);
        // Starting at 1 skips the first child of card_view. Each later child must be a ViewGroup
        // with the image at index 0 and the title at index 1, or the casts fail.
        for (int i = 1; i < container.getChildCount(); ++i) {
            TagItem item = new TagItem();
            item.container = (ViewGroup) container.getChildAt(i);
            item.image = (WdImageView) item.container.getChildAt(0);
            item.title = (TextView) item.container.getChildAt(1);
            itemViews.add(item);
        }


    }

}
