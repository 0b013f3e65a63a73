/*
 * Shows a swipeable list of blocked contacts, each with an avatar and a name. Tapping a row's
 * surface opens the chat with that contact, and swiping reveals an unblock button. Unblocking goes
 * through a confirmation dialog and then a delShielding request carrying the current user's id and
 * the contact's id. On success the row is removed from the data, and the listener is told once the
 * list is empty. The adapter's swipe manager mItemManger is handed to each holder so that opening
 * one row closes the others, and each row view is bound to it at bind time.
 */
package melrelor.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.fenvolin.Globals;
import com.fenvolin.lib.im.IMSessionManager;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.im.thor.model.BlockContact;
import com.jalnelix.android.wdb.im.thor.model.BooleanResponse;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.swipelayout.BaseSwipeAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.swipelayout.SwipeItemMangerImplHelper;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 屏蔽名单
 */
public class BlockContactAdapter extends BaseSwipeAdapter {

    /**
     * Told when the last contact is removed; may be null, which is checked before use.
     */
    private EmptyListener listener;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper, (BlockContact) item, position);
    }

    public BlockContactAdapter(EmptyListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Passes the adapter's swipe manager to the holder so that each row's open listener can
        // close the other rows.
        return new BlockContactHolder(getItemView(R.layout.wdb_im_block_contacts_item, parent), mItemManger);
    }

    /**
     * Fills the name and avatar, wires the clicks with this bind's position, then registers the
     * row with the swipe manager.
     */
    protected void bindItem(BaseViewHolder holder, final BlockContact model, final int position) {
        BlockContactHolder blockContactHolder = (BlockContactHolder) holder;
        blockContactHolder.nameText.setText(model.name);
        blockContactHolder.headerImage.showImgWithUri(model.headImg);
        bindClickListeners(blockContactHolder, model, position);
        // Lets the swipe manager track the open or closed state of this position, so that a
        // recycled view does not keep another row's swipe state.
        mItemManger.bindView(blockContactHolder.itemView, position);
    }

    private void bindClickListeners(BlockContactHolder blockContactHolder, final BlockContact contact, final int position) {
        ((SwipeLayout) blockContactHolder.itemView).getSurfaceView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Map<String, String> params = new HashMap(1);
                // The chat screen receives the contact's imId as a string under this key.
                params.put("key_to_userid", String.valueOf(contact.imId));
                WDBRoute.imChatDetail(view.getContext(), params, null);
                Map<String, String> ut = new HashMap(1);
                ut.put("userId", String.valueOf(contact.imId));
                WDUT.commitClickEvent("message_screen_detail", ut);
            }
        });
        blockContactHolder.unblockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position captured at bind time is passed along and later used for the
                // removal notification.
                showUnblockDialog(v.getContext(), contact, position);
            }
        });
    }

    private void showUnblockDialog(Context context, final BlockContact contact, final int position) {
        // Only the confirm button gets a listener here, so the server call happens only after the
        // user confirms.
        CommonDialog.newInstance().setTitleText("确定取消屏蔽吗？").setBodyText("取消后，对方就可以给你发消息了").setLeftButtonText("取消").setCommonButtonText("确定").setCommonButtonTextColor(context.getResources().getColor(R.color.wdb_im_blue)).setCommonListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes every swiped-open row before the data changes, so no row stays open while
                // the list shifts.
                mItemManger.closeAllItems();
                unblockContact(contact, position);
                Map<String, String> ut = new HashMap(1);
                ut.put("userId", String.valueOf(contact.imId));
                WDUT.commitClickEvent("message_screen_cancel", ut);
            }
        }).showDialog(context);
    }

    private void unblockContact(final BlockContact contact, final int position) {
        // The callback holds the contact and its bind-time position so that it can update the list
        // after the server answers.
        AresService service = ThorManager.getInstance().getService(AresService.class);
        ThorCallback callback = new ThorCallback<BooleanResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, BooleanResponse response) {
                handleUnblockResult(thorStatus, response);
            }

            public void handleUnblockResult(ThorStatus thorStatus, BooleanResponse booleanResponse) {
                // Removal is by object, not by index, so the correct entry is removed even if
                // positions moved after binding.
                getData().remove(contact);
                // notifyItemRangeChanged rebinds the rows from position onward, which refreshes
                // the positions their click listeners captured. For example, after removing
                // position 2 of 5, the old rows 3 and 4 rebind as 2 and 3.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getContentCount());
                // When no content rows remain, the footers are removed and the listener, if one is
                // set, is notified.
                if (getContentCount() <= 0) {
                    removeAllFooterView();
                    if (listener != null) {
                        listener.onEmpty();
                    }
                }
            }

            @Override
            public void onFailure(ThorException thorException) {
                // On failure only a toast is shown; the data and the rows stay unchanged.
                ToastManager.appDefaultToast(Globals.getApplication(), thorException);
            }
        };

        long currentUserId = IMSessionManager.getInstance().getCurrentUid();
        Map<String, Object> params = new HashMap<>();
        // The request carries the session's current user id and the blocked contact's imId.
        params.put("imId", currentUserId);
        params.put("targetUid", contact.imId);
        service.delShielding(params, callback);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Id of the SwipeLayout inside each row, as required by the swipe adapter base.
        return R.id.swipe;
    }

    /**
     * Holds the row views and sets up swipe behaviour once, when the holder is created.
     */
    static class BlockContactHolder extends BaseViewHolder {

        public WdImageView headerImage;
        public TextView nameText;
        public Button unblockButton;
        public SwipeItemMangerImplHelper swipeHelper;

        public BlockContactHolder(View itemView, SwipeItemMangerImplHelper swipeHelper) {
            super(itemView);
            this.swipeHelper = swipeHelper;
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            headerImage = itemView.findViewById(R.id.img_header);
            nameText = itemView.findViewById(R.id.tv_contact_name);
            unblockButton = itemView.findViewById(R.id.wdb_btn_un_block);
            setupSwipe(itemView);
        }

        private void setupSwipe(View itemView) {
            SwipeLayout swipeLayout = (SwipeLayout) itemView;
            // LayDown mode keeps the hidden button fixed underneath while the surface slides over
            // it; click-to-close lets a tap on an open row's surface close it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.setClickToClose(true);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                public void onOpen(SwipeLayout view) {
                    // Whenever a row opens, every other row is closed, so at most one row is open
                    // at a time.
                    swipeHelper.closeAllExcept(view);
                }
            });
        }
    }

    /**
     * Callback fired after an unblock empties the list.
     */
    public interface EmptyListener {
        void onEmpty();
    }
}
