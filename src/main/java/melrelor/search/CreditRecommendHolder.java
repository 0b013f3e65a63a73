/*
 * Binds a credit-recommendation card: a header image from the logged-in user's info, two text
 * lines built from VpointInfo, and up to four thumbnails laid out as a two-by-two grid. The
 * constructor inflates the layout and collects the thumbnails once, and bind then fills them each
 * time the holder is reused.
 */
package melrelor.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.CreditProductHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.productsearch.VpointInfo;
import com.jalnelix.login.WdLogin;

import java.util.ArrayList;
import java.util.List;

public class CreditRecommendHolder extends CreditProductHolder {
    private WDImageView headImage;
    private TextView creditText;
    private LinearLayout imagesContent;
    /**
     * Holds the four thumbnails in row-major order (row 0 left, row 0 right, row 1 left, row 1
     * right), so thumbList index i always lands in grid cell i.
     */
    private List<WDImageView> thumbs;
    private TextView saveMoneyText;

    public CreditRecommendHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_credit_recommend, parent, false));
        setBackground();
        this.headImage = itemView.findViewById(R.id.head);
        imagesContent = itemView.findViewById(R.id.imgs_content);
        creditText = itemView.findViewById(R.id.credit_number_tv);
        saveMoneyText = itemView.findViewById(R.id.save_money_tv);
        thumbs = new ArrayList<>();
        // Assumes imgs_content holds two row groups with at least two image children each; any
        // other layout shape throws here with a cast or null error.
        this.thumbs.add((WDImageView) ((ViewGroup) imagesContent.getChildAt(0)).getChildAt(0));
        this.thumbs.add((WDImageView) ((ViewGroup) imagesContent.getChildAt(0)).getChildAt(1));
        this.thumbs.add((WDImageView) ((ViewGroup) imagesContent.getChildAt(1)).getChildAt(0));
        this.thumbs.add((WDImageView) ((ViewGroup) imagesContent.getChildAt(1)).getChildAt(1));
    }

    @Override
    public void bind(int offset, List<SearchItemDO> thumbList, VpointInfo vpointInfo, View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        // Any exception while reading the user info or loading the head image is only logged, so
        // the texts and thumbnails below still bind.
        try {
            headImage.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null vpointInfo blanks both lines instead of leaving the text of a previously bound
        // item.
        if (vpointInfo == null) {
            creditText.setText("");
            saveMoneyText.setText("");
        } else {
            creditText.setText("你有" + vpointInfo.vpoint + "积分");
            saveMoneyText.setText("大概可省" + vpointInfo.deduction + "元");
        }
        // thumbnails beyond the list are hidden so recycled views show no stale images
        for (int index = 0; index < this.thumbs.size(); index++) {
            if (index < thumbList.size()) {
                this.thumbs.get(index).setVisibility(View.VISIBLE);
                this.thumbs.get(index).load(thumbList.get(index).itemMainPic);
            } else {
                // Example: with three items, thumbs 0 to 2 show them and thumb 3 becomes
                // INVISIBLE, which keeps its space in the grid rather than collapsing it.
                this.thumbs.get(index).setVisibility(View.INVISIBLE);
            }
        }
    }
}
