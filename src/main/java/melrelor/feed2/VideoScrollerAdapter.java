/*
 * Feeds a vertical video scroller built on BaseQuickAdapter. Items whose sourceType is 2 use a
 * live layout and VideoScrollerLiveVH, and all others use a video layout whose player view is
 * resized to the constructor's width and height. When a video's first frame renders, the next
 * item's URLs are handed to the shared preloader. As the ItemActionListener given to each
 * VideoViewHolder, the adapter updates the favour and collect fields on the data list, and
 * forwards near-end and share callbacks to its VideoActionListener.
 */
package melrelor.feed2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.vdplayer.MediaPlayerPreloadImpl;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.listener.ItemActionListener;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.homepage.viewholder.VideoScrollerLiveVH;
import com.jalnelix.android.wdb.homepage.viewholder.VideoViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoScrollerAdapter extends BaseQuickAdapter<FeedVideoBean> implements ItemActionListener {

    /**
     * The only receiver of onPlayNearEnd and onShare forwarding. It is null until setListener
     * runs, and forwards are dropped while it stays null.
     */
    public interface VideoActionListener {
        void onPlayStarted(int position);
        void onCollectRequested(int position);
        void onCommentRequested(int position);
    }

    private static final int TYPE_LIVE = 2;
    private static final int TYPE_NORMAL = 1;

    /**
     * Pixel size applied to each normal item's player view when its holder is created.
     */
    private int width;
    private int height;

    private Map<String, String> extraParams;
    private VideoActionListener listener;
    private Fragment fragment;

    /**
     * extraParams is handed unchanged to every VideoViewHolder.
     */
    public VideoScrollerAdapter(int width, int height, Map<String, String> extraParams) {
        this.width = width;
        this.height = height;
        this.extraParams = extraParams;
    }

    /**
     * Read only in onCreateDefViewHolder, so holders created before this call keep the earlier
     * value.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position. For example,
     * pos 5 in a 5-item list gives null.
     */
    public FeedVideoBean getFeedVideo(int pos) {
        if (mData != null && pos >= 0 && pos < mData.size()) {
            return mData.get(pos);
        }
        return null;
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDefItemViewType(int position) {
        FeedVideoBean bean = getFeedVideo(position);
        if (bean == null) {
            return TYPE_NORMAL;
        }

        // sourceType 2 selects the live layout. A null bean falls back to the normal type.
        if (bean.getSourceType() == 2) {
            return TYPE_LIVE;
        }
        return TYPE_NORMAL;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LIVE) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.wdb_homepage_video_scroller_live_item, parent, false);
            return new VideoScrollerLiveVH(v);
        }

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.wdb_homepage_video_scroller_item, parent, false);

        // Only the video layout is resized. Live items keep their layout's own size.
        View playerView = v.findViewById(R.id.luc_player_view);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        playerView.setLayoutParams(lp);
        // Passes this adapter as the holder's action listener, which routes its callbacks back
        // into the methods below.
        return new VideoViewHolder(v, this, extraParams, parent, fragment);
    }

    @Override
    protected void convert(BaseViewHolder holder, final FeedVideoBean item, final int position) {
        bindItem(holder, item, position);
    }

    @Override
    public FeedVideoBean getItem(int position) {
        return getFeedVideo(position);
    }



    /**
     * A new OnInfoListener is set on each bind, capturing this bind's position for the preload
     * call.
     */
    protected void bindItem(final BaseViewHolder holder, FeedVideoBean data, final int position){
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
            ((VideoViewHolder)holder).setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int type, int extra) {
                    // Waiting for the first frame keeps preloading from competing with the item
                    // that has just started playing.
                    if (type == IMediaPlayer.MEDIA_INFO_VIDEO_FIRST_FRAME) {
                        preloadNext(position);
                    }
                    // Returning false leaves the info event unclaimed.
                    return false;
                }
            });
        } else if (holder instanceof VideoScrollerLiveVH) {
            ((VideoScrollerLiveVH) holder).bindLiveData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
        }
    }

    /**
     * Binds position 0 through bindDataWithParams and preloads item 1 at once, rather than waiting
     * for a first-frame callback. Live holders are ignored here.
     */
    public void bindFirstVideo(BaseViewHolder holder, FeedVideoBean data) {
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bindDataWithParams(0, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
            preloadNext(0);
        }
    }


    /**
     * Preloads only the following item. With 5 items, position 3 preloads index 4, and position 4
     * does nothing. Beans with an empty video URL are skipped.
     */
    private void preloadNext(int currPos) {
        // 预加载下一个地址
        List<FeedVideoBean> beans = getData();
        if (beans != null && currPos + 1 < beans.size()) {
            FeedVideoBean playBean = beans.get(currPos + 1);
            if (playBean != null && !TextUtils.isEmpty(playBean.getVideoUrl())) {
                MediaPlayerPreloadImpl.getInstance().preload(playBean.getVideoUrl(), playBean.getVideoUrlF20(), mContext);
            }
        }
    }

    public void appendData(List<FeedVideoBean> datas) {
        try {
            // The backing list is created even when the incoming batch is empty, so later calls
            // can rely on it being non-null.
            if (mData == null) {
                mData = new ArrayList<>();
            }
            if (null == datas || datas.size() == 0) {
                return;
            }
            // Notifies only the appended range. With 10 existing and 5 new items this is
            // notifyItemRangeInserted(10, 5).
            int offset = mData.size();
            mData.addAll(datas);
            notifyItemRangeInserted(offset, datas.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTweetStateChanged(int pos, boolean favor, long favorCount) {
        // -1 means no position. Out-of-range positions are silently ignored, and the row is not
        // redrawn, so the holder shows the change itself.
        if (pos == -1) {
            return;
        }
        try {
            mData.get(pos).setFavorCount(favorCount);//点赞数修改
            mData.get(pos).setIsFavorVideo(favor);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onFollowed(int pos) {
        if (pos == -1) {
            return;
        }
        try {
            // Marks the item collected without a redraw, unlike setCollected.
            mData.get(pos).setIsCollected(true);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPlayNearEnd(int pos) {
        if (listener != null) {     //  comment
            listener.onCollectRequested(pos);
        }
    }

    @Override
    public void onShare(int pos) {
        if (listener != null) {
            listener.onCommentRequested(pos);
        }
    }

    /**
     * Unlike onFollowed, this redraws the row so the view shows the new collect state. -1 and
     * invalid positions are ignored.
     */
    public void setCollected(int position, boolean isCollectChange) {
        if (position == -1) {
            return;
        }
        try {
            mData.get(position).setIsCollected(isCollectChange);
            notifyItemChanged(position);
        } catch (Exception ignore) {
        }
    }

    /**
     * False for both a null and an empty list.
     */
    public boolean hasData() {
        return mData != null && !mData.isEmpty();
    }

    public void onTimeUpdate(long progressValue) {

    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
