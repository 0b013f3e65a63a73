/*
 * Binds the recommendation heading text from a TipsDetailRecTitle model into a single TextView.
 */
package melrelor.feedcard;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailRecTitle;

public class RecTitleHolder2 extends FeedCardHolder {
    private TextView recDescView;

    public RecTitleHolder2(View itemView){
        super(itemView);
        recDescView = itemView.findViewById(R.id.mp_recommend_desc);
    }

    @Override
    public void bind(ItemFeedCardType itemFeedCardType) {
        // Any other model type leaves the text from the previous bind unchanged.
        if (itemFeedCardType instanceof TipsDetailRecTitle) {
            TipsDetailRecTitle tipsDetailRecTitle = (TipsDetailRecTitle) itemFeedCardType;
            recDescView.setText(tipsDetailRecTitle.recText);
        }
    }
}
