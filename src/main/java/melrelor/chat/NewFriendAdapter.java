/*
 * Shows new-friend entries as swipeable rows. convert casts each entity to
 * NewFriendListResponse.UserRel, and bindFriend fills the avatar, nickname, reason and optional
 * official badge, then wires the taps. A tap on the front surface opens a chat with the user, and
 * an avatar tap opens the profile. The delete button, revealed by dragging from the right edge,
 * closes all open rows and reports the row to the OnFriendActionListener given through
 * setListener. mItemManger from the base swipe adapter tracks open rows and is bound to each row
 * through the swipe layout id from getSwipeLayoutResourceId.
 */
package melrelor.chat;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.NewFriendListResponse;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.swipelayout.BaseSwipeAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class NewFriendAdapter extends BaseSwipeAdapter {
    /**
     * Optional. When it is null, a delete tap is logged and the rows are closed, but nothing is
     * reported and the data stays unchanged.
     */
    private OnFriendActionListener listener;

    @Override
    protected void convert(BaseViewHolder helper, final Object entity, final int position) {
        final NewFriendListResponse.UserRel item = (NewFriendListResponse.UserRel) entity;
        bindFriend(helper, item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new NewFriendViewHolder(getItemView(R.layout.wdb_im_layout_new_friend, parent));
    }

    protected void bindFriend(BaseViewHolder holder, final NewFriendListResponse.UserRel item, final int position) {
        // Returns before any view or swipe-state binding, leaving the recycled row as it was.
        if (null == item) {
            return;
        }
        final NewFriendViewHolder newFriendViewHolder = (NewFriendViewHolder) holder;
        // String.valueOf turns a null logo into the text "null" instead of passing null on.
        newFriendViewHolder.headImage.showImgWithUri(String.valueOf(item.logo));
        newFriendViewHolder.nameView.setText(item.nickName);
        newFriendViewHolder.nameView.setTypeface(FontUtils.getBoldFontTypeFace());
        newFriendViewHolder.contentView.setText(item.reason);
        newFriendViewHolder.chatView.setTypeface(FontUtils.getBoldFontTypeFace());
        // The chat opens only from the surface view; the layer revealed by dragging has its own
        // delete button.
        newFriendViewHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("userId", String.valueOf(item.userId));
                WDUT.commitClickEvent("message_new_chat", map);
                Map<String, String> extraParams = new HashMap<>();
                extraParams.put("key_title", String.valueOf(item.nickName));
                // The chat is keyed by uid, while logging and the profile screen use userId; both
                // come from the same item.
                extraParams.put("key_to_userid", String.valueOf(item.uid));
                WDBRoute.imChatDetail(v.getContext(), extraParams, null);
            }
        });
        newFriendViewHolder.swipeLayout.setSwipeEnabled(true);
        newFriendViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("userId", String.valueOf(item.userId));
                WDUT.commitClickEvent("message_new_delete", map);
                // All open rows are closed before the listener is called.
                mItemManger.closeAllItems();
                if (listener != null) {
                    // The position was captured at bind time, so it matches the row only while the
                    // list has not shifted since that bind.
                    listener.onFriendDeleted(position, item.userId, item.uid);
                }
            }
        });
        if (!TextUtils.isEmpty(item.employeesLogo)) {
            newFriendViewHolder.officialLogoView.setVisibility(View.VISIBLE);
            newFriendViewHolder.officialLogoView.showImgWithUri(item.employeesLogo);
        } else {
            newFriendViewHolder.officialLogoView.setVisibility(View.GONE);
        }

        // Registers this row with the swipe manager, so its open or closed state follows the
        // position when views are recycled.
        mItemManger.bindView(newFriendViewHolder.itemView, position);
        newFriendViewHolder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("userId", String.valueOf(item.userId));
                WDUT.commitClickEvent("message_new_icon", map);
                WDBRoute.personalProfile(v.getContext(), item.userId, "0");
            }
        });
    }

    public void setListener(OnFriendActionListener listener) {
        this.listener = listener;
    }

    public interface OnFriendActionListener {
        void onFriendDeleted(int position, String id, String uid);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    public final static class NewFriendViewHolder extends BaseViewHolder {
        public WdImageView headImage;

        public TextView nameView;

        public TextView contentView;

        public TextView chatView;

        public SwipeLayout swipeLayout;

        public Button deleteButton;

        public WdImageView officialLogoView;


        /**
         * LayDown mode keeps the bottom panel fixed while the surface slides over it.
         * Click-to-close shuts an open row on tap. Dragging from the right edge reveals
         * bottom_wrapper, which holds the delete button.
         */
        public NewFriendViewHolder(View itemView) {
            super(itemView);

            headImage = itemView.findViewById(R.id.img_header);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            chatView = itemView.findViewById(R.id.tv_chat);

            swipeLayout = itemView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.setClickToClose(true);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.bottom_wrapper));

            deleteButton = itemView.findViewById(R.id.btn_delete);
            officialLogoView = itemView.findViewById(R.id.img_official_logo);
        }

    }

}
