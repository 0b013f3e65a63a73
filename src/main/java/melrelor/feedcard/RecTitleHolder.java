/*
 * Fills the description line of a recommendation header card. The card's own recText is shown only
 * when its headerList holds at least four entries. With fewer entries or a null list, a fixed
 * fallback string is shown instead.
 */
package melrelor.feedcard;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedRecTitle;

import java.util.List;

public class RecTitleHolder extends FeedCardHolder {
    private TextView descView;

    public RecTitleHolder(View itemView) {
        super(itemView);
        descView = itemView.findViewById(R.id.mp_recommend_desc);
    }

    @Override
    public void bind(ItemFeedCardType cardType) {
        if (cardType instanceof ItemFeedRecTitle) {
            ItemFeedRecTitle recTitle = (ItemFeedRecTitle) cardType;
            List<String> headerImageList = recTitle.headerList;
            // Four is the threshold, so three header entries still get the fallback text.
            if (headerImageList != null && headerImageList.size() >= 4) {
                descView.setText(recTitle.recText);
            } else {
                descView.setText("买过的小伙伴说");
            }
        }
    }
}
