/*
 * Shows a full-screen pop-up for the live coupon held in LiveRoomState, with a close-time label
 * refreshed every 300 ms, and lets the user claim that coupon. onCreate gets the activity-scoped
 * LiveRoomViewModel. onCreateDialog binds the views and the coupon and starts the refresh loop.
 * The claim button passes the login check before fetchCoupon calls the view model. show, the
 * refresh loop and isSameRoom keep the pop-up open only while the coupon's room id matches the
 * current room's group id. Both dismiss paths cancel the refresh posted on the end-time label.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.FetchShopCouponRespDTO;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;

import melrelor.admin.LiveRoomState;
import melrelor.api4.ApiCallback;
import melrelor.comment.DebouncedClickListener;
import melrelor.dedup.LiveRoomViewModel;

public class LiveCouponDialog extends DialogFragment implements View.OnClickListener {
    private ImageView packetClose;
    private ImageView couponStateImg;
    private TextView packetNum;
    private TextView fullReduce;
    private TextView getPacketBtn;
    private TextView getPacketBtnText;
    private TextView packetEndTime;
    private LiveRoomViewModel viewModel;
    /**
     * Each tick closes the pop-up if the room no longer matches; otherwise it redraws the close
     * time, which posts this runnable again.
     */
    private Runnable refreshRunnable;

    public static LiveCouponDialog newInstance() {
        return new LiveCouponDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity gives this dialog the same LiveRoomViewModel instance as the
        // activity's other fragments.
        viewModel = ViewModelProviders.of(getActivity()).get(LiveRoomViewModel.class);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wdb_live_red_packget_layout, null);
        packetNum = view.findViewById(R.id.packet_num);
        fullReduce = view.findViewById(R.id.full_reduce);
        getPacketBtn = view.findViewById(R.id.get_packet_btn);
        // Only the claim button is debounced, because each accepted tap can start a network fetch;
        // the close button uses this listener directly.
        getPacketBtn.setOnClickListener(new DebouncedClickListener(this));
        // The button starts in the selected state; fetchCoupon clears it after any non-null
        // response.
        getPacketBtn.setSelected(true);
        packetEndTime = view.findViewById(R.id.packet_end_time);
        packetClose = view.findViewById(R.id.packet_close);
        packetClose.setOnClickListener(this);
        couponStateImg = view.findViewById(R.id.coupon_state_img);
        getPacketBtnText = view.findViewById(R.id.get_packet_btn_text);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // This must be assigned before bindCoupon runs, because bindCoupon calls showCloseTime,
        // which posts this runnable.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isSameRoom()) {
                    dismissAllowingStateLoss();
                } else {
                    showCloseTime(LiveRoomState.getInstance().getLiveCoupon());
                }
            }
        };
        bindCoupon();
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Refuses to show at all when the coupon belongs to a different room than the one being
        // watched.
        if (!isSameRoom()) {
            return;
        }
        super.show(manager, tag);
    }

    /**
     * Compares the string forms of both ids, so group id 123 and room id 123 both become "123" and
     * match. A null id becomes "null". Any exception while reading them, such as missing index
     * data or a missing coupon, is caught and treated as the same room.
     */
    private boolean isSameRoom() {
        try {
            String srcRoom = "" + ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getGroupid();
            String destRoom = "" + LiveRoomState.getInstance().getLiveCoupon().getRoomId();
            if (!srcRoom.equals(destRoom)) {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    private void bindCoupon() {
        if (LiveRoomState.getInstance() == null || LiveRoomState.getInstance().getLiveCoupon() == null) {
            return;
        }
        LiveCouponBean coupon = LiveRoomState.getInstance().getLiveCoupon();
        // Resets the coupon's end time to 8 seconds after this bind, on the object LiveRoomState
        // returns, so the countdown always starts from 8 seconds here.
        coupon.setEndTime(System.currentTimeMillis() + 8 * 1000);
        if (!TextUtils.isEmpty(coupon.getReduceFormat())) {
            packetNum.setText(coupon.getReduceFormat());
        } else {
            packetNum.setText("");
        }
        if (!TextUtils.isEmpty(coupon.getFullFormat())) {
            // The string resource is filled with the full-amount text and the type name, in that
            // order.
            fullReduce.setText(String.format(getResources().getString(R.string.wdb_live_red_packet_full), coupon.getFullFormat(), coupon.getTypeName()));
        } else {
            fullReduce.setText("");
        }
        showCloseTime(LiveRoomState.getInstance().getLiveCoupon());
    }

    private void showCloseTime(LiveCouponBean coupon) {
        // The refresh loop can still fire after the fragment leaves its activity, so it stops
        // quietly in that case.
        if (!isAdded() || isDetached() || coupon == null) {
            return;
        }
        // Once the formatted end-time value reaches zero or below, the pop-up closes instead of
        // redrawing.
        if (coupon.getEndTimeFormat() <= 0) {
            dismissAllowingStateLoss();
            return;
        }
        packetEndTime.setText(String.format(getResources().getString(R.string.wdb_live_red_packet_close_time), coupon.getEndTimeFormat()));
        // Reposting keeps the loop alive until a dismiss removes the callback or isSameRoom fails.
        packetEndTime.postDelayed(refreshRunnable, 300);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.packet_close) {
            dismissAllowingStateLoss();
        } else if (id == R.id.get_packet_btn) {
            // When the user is already logged in, the fetch runs now; otherwise the handler below
            // is passed to the login check.
            if (LoginHelper.checkLogin(getActivity(), handler)) {
                fetchCoupon();
            }
        }
    }

    // Fetches the coupon once login has completed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            fetchCoupon();
        }
    };

    private void fetchCoupon() {
        // The coupon is read once and captured by both callbacks; if it is null, empty strings are
        // sent as ids.
        LiveCouponBean coupon = LiveRoomState.getInstance().getLiveCoupon();

        viewModel.fetchShopCoupon(new ApiCallback<FetchShopCouponRespDTO>() {
            @Override
            public void onSuccess(FetchShopCouponRespDTO data, int statusCode, ThorStatus status) {
                // Both tracking events are sent before the null check, so a null response is also
                // logged, with null as couponTitle.
                NullMap<String, Object> utArgument = new NullMap<>(2);
                utArgument.put("couponId", coupon!=null ? coupon.getCouponId() : null);
                utArgument.put("couponTitle", data);
                WDUT.trackClickEvent("popup_coupon", utArgument);
                
                NullMap<String, Object> utArgument2 = new NullMap<>(2);
                utArgument2.put("couponId", coupon!=null ? coupon.getCouponId() : null);
                utArgument2.put("liveId", coupon!=null ? coupon.getLiveId() : null);
                WDUT.trackClickEvent("coupon", utArgument2);

                if (data == null) {
                    dismissAllowingStateLoss();
                    return;
                }
                // Status 1 shows the selected state image and the text label and hides the button.
                // Status 2 shows the unselected image and keeps the button. Any other status only
                // toasts the server's status text.
                if (data.getBuyerCouponStatus() == 1) {
                    couponStateImg.setVisibility(View.VISIBLE);
                    couponStateImg.setSelected(true);
                    getPacketBtnText.setVisibility(View.VISIBLE);
                    getPacketBtn.setVisibility(View.GONE);
                } else if (data.getBuyerCouponStatus() == 2) {
                    couponStateImg.setVisibility(View.VISIBLE);
                    couponStateImg.setSelected(false);
                    getPacketBtnText.setVisibility(View.GONE);
                    getPacketBtn.setVisibility(View.VISIBLE);
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), data.getStatusText());
                }
                // Runs for every non-null response, including the toast-only case.
                getPacketBtn.setSelected(false);
            }

            @Override
            public void onError(int code, ThorException exception) {
                NullMap<String, Object> utArgument = new NullMap<>(2);
                utArgument.put("couponId", coupon!=null ? coupon.getCouponId() : null);
                utArgument.put("couponTitle", exception.getMessage());
                WDUT.trackClickEvent("popup_coupon", utArgument);
                dismissAllowingStateLoss();
            }
        }, String.valueOf(coupon != null ? coupon.getCouponId() : ""), String.valueOf(coupon != null ? coupon.getShopId() : ""));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The refresh is posted on this label's view, so it must be removed from that same view.
        packetEndTime.removeCallbacks(refreshRunnable);
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        packetEndTime.removeCallbacks(refreshRunnable);
    }
}
