/*
 * Drives a grid of emotion cells in which every list element is a FaceItem and EmotionGroup
 * elements serve as section titles. getDefItemViewType sorts each element into title, emoji,
 * custom or big. onCreateDefViewHolder then picks a holder and layout for that type, and convert
 * passes the element to bindItem, which binds it according to the holder's class. isFullSpan makes
 * titles fill a whole row. getTitleCount counts titles plus headers so the grid decorations can
 * turn adapter positions into cell indexes.
 */
package melrelor.emoji.adapter;

import android.view.ViewGroup;

import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.emoji.bean.EmotionGroup;
import com.jalnelix.android.wdb.talk.ui.emoji.vh.EmotionHolderItem;
import com.jalnelix.android.wdb.talk.ui.emoji.vh.EmotionHolderTitleItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

import melrelor.emoji.listener.EmotionCountProvider;

/**
 * Grid adapter for one emotion page. Title rows and face cells share one list of FaceItem; titles
 * are EmotionGroup entries.
 */
public class EmotionAdapter extends BaseQuickAdapter implements EmotionCountProvider {

    /**
     * View type codes from getDefItemViewType; TYPE_EMOJI has no branch of its own in
     * onCreateDefViewHolder and falls to the default layout.
     */
    public static final int TYPE_TITLE = 100;
    public static final int TYPE_EMOJI = 200;
    public static final int TYPE_CUSTOM = 300;
    public static final int TYPE_BIG = 400;

    public EmotionAdapter() {
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // The cast requires every data element to be a FaceItem.
        bindItem(helper, (FaceItem) item, position);
    }

    /**
     * Binding goes by holder class, not view type; title holders exist only for TYPE_TITLE, which
     * only EmotionGroup items get, so the EmotionGroup cast holds.
     */
    protected void bindItem(BaseViewHolder holder, FaceItem item, int position) {
        if (holder instanceof EmotionHolderItem) {
            ((EmotionHolderItem) holder).bindEmotion(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), item);
        } else if (holder instanceof EmotionHolderTitleItem) {
            ((EmotionHolderTitleItem) holder).bindTitle(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), (EmotionGroup) item);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder resultHolder;
        // TYPE_CUSTOM and the default case (TYPE_EMOJI) share the normal cell layout; only
        // TYPE_BIG uses the big layout.
        if (viewType == TYPE_TITLE) {
            resultHolder = new EmotionHolderTitleItem(getItemView(R.layout.wdb_talk_view_emotion_item_title, parent));
        } else if (viewType == TYPE_CUSTOM) {
            resultHolder = new EmotionHolderItem(getItemView(R.layout.wdb_talk_view_emotion_item_view, parent));
        } else if (viewType == TYPE_BIG) {
            resultHolder = new EmotionHolderItem(getItemView(R.layout.wdb_talk_view_emotion_big_item_view, parent));
        } else {
            resultHolder = new EmotionHolderItem(getItemView(R.layout.wdb_talk_view_emotion_item_view, parent));
        }
        return resultHolder;
    }

    @Override
    protected int getDefItemViewType(int position) {
        FaceItem item = (FaceItem) getData().get(position);
        // The title check must come first because an EmotionGroup is also a FaceItem; an item with
        // both isEmoji and isCustomFace counts as emoji, and one with neither counts as big.
        if (item instanceof EmotionGroup) {
            return TYPE_TITLE;
        } else {
            if (item.isEmoji) {
                return TYPE_EMOJI;
            } else if (item.isCustomFace) {
                return TYPE_CUSTOM;
            } else {
                return TYPE_BIG;
            }
        }
    }

    @Override
    protected boolean isFullSpan(int position) {
        boolean ret = false;
        // Any position at or past the end of mData is treated as full span, so rows outside the
        // data never sit in a single column.
        if (position >= mData.size()) {
            return true;
        }
        FaceItem item = (FaceItem) getData().get(position);
        if (item instanceof EmotionGroup) {
            ret = true;
        }
        return ret;
    }

    @Override
    public int getTitleCount() {
        List<FaceItem> data = getData();
        if (data != null && data.size() > 0) {
            int count = 0;
            for (int i = 0; i < data.size(); i++) {
                FaceItem item = data.get(i);
                if (item instanceof EmotionGroup) {
                    count++;
                }
            }
            // For example, two groups and one header give 3; null or empty data gives the header
            // count alone.
            return count + getHeaderLayoutCount();
        }
        return getHeaderLayoutCount();
    }
}
