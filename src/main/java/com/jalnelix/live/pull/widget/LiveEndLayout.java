/*
 * Full-screen panel shown when a live ends, with a dimmed background image, a title, a message and
 * a horizontal list of recommended lives. loadRecommendations records the current liveId in
 * RecommendAdapter and then asks LiveApi for recommendations, handing the title to
 * RecommendLoadCallback. The adapter drops the current live from any list it is given and also
 * hides a row bound to it.
 */
package com.jalnelix.live.pull.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.adapter.BaseRecyclerAdapter;
import com.jalnelix.live.pull.api.LiveApi;
import com.jalnelix.live.pull.bean.req.EmptyRequest;
import com.jalnelix.live.pull.bean.result.LiveRecommendBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveEndLayout extends FrameLayout {
    private ImageView blurBackground;
    private TextView titleView;
    private TextView messageView;
    TextView shopEntryView;
    RecommendAdapter adapter;

    public LiveEndLayout(Context context) {
        super(context);
        init();
    }

    public LiveEndLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveEndLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveEndLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_pull_layout_live_end, this, true);
        // Clickable so the panel consumes touches and the views beneath it do not react while it
        // covers them.
        setClickable(true);

        blurBackground = findViewById(R.id.img_blur);
        // At 0.95 alpha a little of what lies behind shows through the blurred image.
        blurBackground.setAlpha(0.95f);
        shopEntryView = findViewById(R.id.tv_shop_entry);
        titleView = findViewById(R.id.tv_live_title);
        messageView = findViewById(R.id.tv_message);

        ImageView backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new BackClickListener(this));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RecommendAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The id is set before the request so the filter in setData is already in place when results
     * arrive.
     */
    public void loadRecommendations(int liveId, String title) {
        adapter.setCurrentLiveId(liveId);
        LiveApi.getInstance().getRecommends(new EmptyRequest(),
                new RecommendLoadCallback(this, title));
    }

    public void setTitle(String title) {
        // String.valueOf shows a null title as the text "null".
        titleView.setText(String.valueOf(title));
    }

    public void setMessage(String message) {
        messageView.setText(String.valueOf(message));
    }

    static final class RecommendAdapter extends BaseRecyclerAdapter<LiveRecommendBean.RecommendData> {
        /**
         * Stays -1 until setCurrentLiveId is called, so until then an item is excluded only if its
         * own id is -1.
         */
        private int currentLiveId = -1;

        private RecommendAdapter() {}

        @Override
        public int getLayoutId() {
            return R.layout.live_pull_layout_live_end_item;
        }

        @Override
        public void bindItem(BaseRecyclerAdapter.RecyclerViewHolder holder, int position, final LiveRecommendBean.RecommendData item) {
            WdImageView coverImage = (WdImageView) holder.findView(R.id.img_live_cover);
            TextView statusView = (TextView) holder.findView(R.id.tv_live_status);
            ImageView playImage = (ImageView) holder.findView(R.id.img_play);

            // 当前直播不再展示在推荐列表中
            if (currentLiveId != item.id) {
                holder.itemView.setVisibility(View.VISIBLE);
                coverImage.load(String.valueOf(item.coverUrl));
                // Status 3 and status 4 each get their own label and tag background; any other
                // value leaves the status view's text and background unchanged.
                if (item.status == 3) {
                    statusView.setText(String.format(holder.itemView.getContext().getString(R.string.live_pull_live_status),
                            "直播中"));
                    statusView.setBackgroundResource(R.drawable.live_pull_corner_live_main_tag2);
                } else if(item.status == 4) {
                    statusView.setText(String.format(holder.itemView.getContext().getString(R.string.live_pull_live_status),
                            "录 播"));
                    statusView.setBackgroundResource(R.drawable.live_pull_corner_live_main_tag3);
                }
                // A new listener on each bind captures this item, so a reused holder opens the
                // item it now shows.
                playImage.setOnClickListener(new RecommendClickListener(this, item));
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }

        public void setCurrentLiveId(int liveId) {
            currentLiveId = liveId;
        }

        /** The current live is left out of the rows: a GONE row would still keep its room in the list. */
        @Override
        public void setData(List<LiveRecommendBean.RecommendData> data) {
            List<LiveRecommendBean.RecommendData> shown = new ArrayList<>();
            if (data != null) {
                for (LiveRecommendBean.RecommendData item : data) {
                    if (item.id != currentLiveId) {
                        shown.add(item);
                    }
                }
            }
            super.setData(shown);
        }
    }
}
