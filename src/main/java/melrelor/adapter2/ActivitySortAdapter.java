/*
 * Renders a ranked list of shops, one row layout per item, and passes row taps and follow-button
 * taps to a listener the caller sets. convert casts each data item and hands it to bindItem, which
 * forwards it to the view holder built in onCreateDefViewHolder. The holder looks up its child
 * views once. On each bind it rewrites the frame, images, texts and both click listeners, so a
 * recycled row keeps nothing from the item it showed before.
 */
package melrelor.adapter2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.ActivitySortItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ActivitySortAdapter extends BaseQuickAdapter {

    private RecyclerView recyclerView;

    /**
     * May be null; both click handlers check it before calling, so taps made before
     * setClickListener runs are dropped.
     */
    private ActivitySortClickListener clickListener;

    public interface ActivitySortClickListener {
        void onItemClick(ActivitySortItem item, int pos);

        void onFocusClick(ActivitySortItem item, int pos);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int pos) {
        ActivitySortItem activitySortItem = (ActivitySortItem) item;
        bindItem(helper, activitySortItem, pos);
    }

    protected void bindItem(BaseViewHolder helper, ActivitySortItem activitySortItem, int pos) {
        // Holders of any other type are skipped, so only rows created by onCreateDefViewHolder get
        // bound.
        if (helper instanceof ActivitySortViewHolder) {
            ActivitySortViewHolder viewHolder = (ActivitySortViewHolder) helper;
            viewHolder.bind(activitySortItem, pos);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View itemView = getItemView(R.layout.wdb_live_activity_sort_item, parent);
        return new ActivitySortViewHolder(itemView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setClickListener(ActivitySortClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class ActivitySortViewHolder extends BaseViewHolder {

        private View rootView;
        private TextView rankText;
        private FrameLayout headFrame;
        private WdImageView headImage;
        private WdImageView liveStatusImage;
        private TextView nameText;
        private TextView hotText;
        private TextView focusText;

        public ActivitySortViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            rankText = itemView.findViewById(R.id.item_num);
            headFrame = itemView.findViewById(R.id.item_head_fl);
            headImage = itemView.findViewById(R.id.item_head);
            liveStatusImage = itemView.findViewById(R.id.item_head_live);
            nameText = itemView.findViewById(R.id.item_name);
            hotText = itemView.findViewById(R.id.item_hot);
            focusText = itemView.findViewById(R.id.item_focus);
        }

        public void bind(final ActivitySortItem item, final int pos) {
            // A null item returns before anything is touched, so the row keeps whatever the
            // previous bind set, including its old click listeners.
            if (item == null) return;

            if (item.isLive()) {
                // Both branches assign the background, so a recycled row that showed a live shop
                // does not keep the live frame.
                headFrame.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live);
            } else {
                headFrame.setBackground(null);
            }

            headImage.load(item.getShopLogo());

            // A new listener is set on every bind so the captured item and pos match the current
            // data. pos is the position at bind time and is not refreshed if rows shift without a
            // rebind.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View view) {
                    if(clickListener!=null) clickListener.onItemClick(item,pos);
                }
            });

            // Both branches call load, so every bind issues a fresh request for the status image.
            if (item.isLive()) {
                liveStatusImage.load(R.drawable.wdb_live_activity_item_live_status);
            } else {
                liveStatusImage.load("");
            }

            rankText.setText(item.getRankStr());

            nameText.setText(item.getShopName());

            hotText.setText(item.getScoreFormat());

            // Label, text colour and background all follow isFocus together: followed rows get the
            // followed label, grey text and no background, and the others get the follow label,
            // the accent colour and the focus-button drawable.
            focusText.setText(item.isFocus() ? "已关注" : "关注");
            focusText.setTextColor(Color.parseColor(item.isFocus() ? "#9A9A9A" : "#FF3B61"));
            if (item.isFocus()) {
                focusText.setBackground(null);
            } else {
                focusText.setBackgroundResource(R.drawable.wdb_live_activity_item_focus_bg);
            }

            // A tap on the follow text goes to onFocusClick; once the child view has its own click
            // listener it handles the tap, so onItemClick is not called for it.
            focusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View view) {
                    if(clickListener!=null) clickListener.onFocusClick(item,pos);
                }
            });

        }

    }

}
