package com.jalnelix.android.wdb.talk.ui.emoji.adapter;

import android.view.ViewGroup;

import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.emoji.bean.EmotionGroup;
import com.jalnelix.android.wdb.talk.ui.emoji.listener.EmotionListener;
import com.jalnelix.android.wdb.talk.ui.emoji.vh.EmotionHolderItem;
import com.jalnelix.android.wdb.talk.ui.emoji.vh.EmotionHolderTitleItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

/**
 * Backs a grid of emotion items in which EmotionGroup entries act as section titles between
 * FaceItem cells. getDefItemViewType sorts each item into title, emoji, custom face or emotion.
 * onCreateDefViewHolder maps that type to a layout: titles get the title layout, emotions the big
 * item layout, and the other two types the standard item layout. isFullSpan makes titles and
 * positions beyond the data stretch across the full row. getTitleCount reports how many title rows
 * there are, header layouts included, through EmotionListener.
 */
public class EmotionListAdapter extends BaseQuickAdapter implements EmotionListener{
	public static final int TYPE_TITLE = 100;
	public static final int TYPE_EMOJI = 200;
	public static final int  TYPE_CUSTOM_FACE = 300;
	public static final int  TYPE_EMOTION = 400;

	protected void convert(BaseViewHolder helper, Object item, int position) {
		bindItem(helper, (FaceItem) item, position);
	}

	protected void bindItem(BaseViewHolder viewHolder, FaceItem item, int position) {
		// Titles are bound as EmotionGroup and every other holder as a plain FaceItem; the holder
		// kind always matches the item, because both are chosen from the same view type.
		if ((viewHolder instanceof EmotionHolderItem)) {
			((EmotionHolderItem) viewHolder).bindEmotion(position, viewHolder.itemView,
                    (ViewGroup) viewHolder.itemView.getParent(), item);
		} else if((viewHolder instanceof EmotionHolderTitleItem)) {
			((EmotionHolderTitleItem) viewHolder).bindTitle(position, viewHolder.itemView,
                    (ViewGroup) viewHolder.itemView.getParent(), (EmotionGroup) item);
		}

	}

	@Override
	protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int type) {
		if(type == TYPE_TITLE){
			return new EmotionHolderTitleItem(getItemView(R.layout.wdb_talk_view_emotion_item_title,parent));
		}else if(type == TYPE_CUSTOM_FACE){
            return new EmotionHolderItem(getItemView(R.layout.wdb_talk_view_emotion_item_view,parent));
        }else if(type == TYPE_EMOTION){
            return new EmotionHolderItem(getItemView(R.layout.wdb_talk_view_emotion_big_item_view,parent));
        }else{
            // TYPE_EMOJI and any unknown type land here and share the standard item layout with
            // custom faces.
            return new EmotionHolderItem(getItemView(R.layout.wdb_talk_view_emotion_item_view,parent));
        }

	}

	@Override
	protected int getDefItemViewType(int position) {
	    FaceItem item = (FaceItem) getData().get(position);
		// The group check comes first; after that, an item flagged both isEmoji and isCustomFace
		// counts as TYPE_EMOJI because the emoji test runs before the custom face test.
		if(item instanceof EmotionGroup){
            return TYPE_TITLE;
        }else if(item.isEmoji){
		    return TYPE_EMOJI;
        }else if (item.isCustomFace){
		    return TYPE_CUSTOM_FACE;
        }
		return TYPE_EMOTION;
	}

	/**
	 * Return true if the item at the given position takes up all of the span (column)
	 * available.
	 *
	 * @param position index of the item in the adapter
	 * @return true, if the item takes up the whole span row, false otherwise
	 */
	@Override
	protected boolean isFullSpan(int position) {
		// Positions at or past the data size, such as trailing rows added by the base adapter,
		// take the whole row.
		if(position >= mData.size()){
			return true;
		}
		return getDefItemViewType(position) == TYPE_TITLE;
	}

	@Override
	public int getTitleCount() {
		List groups = getData();
		int groupCount = 0;
		if(groups != null && groups.size() > 0){
			for(int i = 0;i < groups.size();i++){
			    FaceItem item = (FaceItem) groups.get(i);
			    if(item instanceof EmotionGroup){
			        groupCount ++;
                }
			}
			// For example, data of [group, face, face, group, face] with one header gives 2 + 1 =
			// 3.
			return groupCount + getHeaderLayoutCount();
		}
		return getHeaderLayoutCount();
	}

}
