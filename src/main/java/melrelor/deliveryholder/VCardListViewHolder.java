/*
 * Shows a horizontal list of card activity entries inside a row with a fixed background image. The
 * constructor builds the inner RecyclerView, its adapter and the background once per holder; bind
 * swaps the data, sizes the list by entry count and hands the callback to the adapter.
 */
package melrelor.deliveryholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.adapter.VCardActivityAdapter;
import com.jalnelix.transaction.vap.buy.model.VCardActivityInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class VCardListViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView contentRecycler;
    private VCardActivityAdapter adapter;

    private WdImageView bgImageView;

    public VCardListViewHolder(View itemView) {
        super(itemView);
        contentRecycler = itemView.findViewById(R.id.content_rcy);
        contentRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        contentRecycler.setClipToPadding(false);
        adapter = new VCardActivityAdapter();
        contentRecycler.setAdapter(adapter);
        bgImageView = itemView.findViewById(R.id.bg_store_price_img);
        bgImageView.load(R.drawable.lib_transaction_bg_store_price_area);
    }

    public void bind(List<VCardActivityInfo> vCardActivityInfoList, VCardActivityAdapter.VCardActivityCallback monthlyCardCallback) {
        adapter.setNewData(vCardActivityInfoList);
        ViewGroup.LayoutParams layoutParams = contentRecycler.getLayoutParams();
        // One entry gets a height of 78dp and any other count, including zero, gets 98dp; the dp
        // value is converted to pixels with the app context.
        if (vCardActivityInfoList.size() == 1) {
            layoutParams.height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 78f);
        } else {
            layoutParams.height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 98f);
        }
        contentRecycler.setLayoutParams(layoutParams);
        // Scrolling back to the first entry keeps a recycled row from showing the previous
        // horizontal offset.
        contentRecycler.smoothScrollToPosition(0);
        adapter.setCallback(monthlyCardCallback);

    }
}
