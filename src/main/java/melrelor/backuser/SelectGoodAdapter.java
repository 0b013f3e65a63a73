/*
 * Shows goods that can be picked for a recommendation, one row per item with its main picture,
 * name, recommendReason text and a selected or unselected icon. The icon reflects only the item's
 * isSelect flag, so a caller changes isSelect and refreshes the row to change what is shown.
 */
package melrelor.backuser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.backuser.R;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class SelectGoodAdapter extends BaseQuickAdapter {
    /**
     * Looks up the row's four views once, so binding only sets their content.
     */
    public static final class SelectGoodHolder extends BaseViewHolder {

        private TextView titleView;
        private TextView countView;
        private ImageView iconView;

        private WdImageView imageView;

        public SelectGoodHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.select_title);
            // Despite its id, this view is filled with recommendReason in bindItem.
            countView = view.findViewById(R.id.select_count);
            iconView = view.findViewById(R.id.select_icon);
            imageView = view.findViewById(R.id.select_img);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o, int position) {
        bindItem(holder, (BackBuyListResponse.Item) o, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new SelectGoodHolder(getItemView(R.layout.wdb_backuser_view_select_good_layout, parent));
    }

    protected void bindItem(BaseViewHolder holder, BackBuyListResponse.Item o, int position) {
        // A null item returns early, so a recycled row keeps whatever it showed before.
        if(o == null) {
            return;
        }

        SelectGoodHolder selectGoodHolder  = (SelectGoodHolder) holder;
        selectGoodHolder.imageView.showImgWithUri(o.itemMainPic);
        selectGoodHolder.titleView.setText(o.itemName);
        selectGoodHolder.countView.setText(o.recommendReason);
        // Both branches set an icon, so a recycled row never keeps the previous item's selection
        // state.
        if(o.isSelect) {
            selectGoodHolder.iconView.setImageResource(R.drawable.wdb_backuser_recommand_select_icon);
        } else {
            selectGoodHolder.iconView.setImageResource(R.drawable.wdb_backuser_recommand_no_select_icon);
        }
    }
}
