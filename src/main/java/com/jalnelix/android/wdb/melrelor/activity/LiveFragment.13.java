package com.jalnelix.android.wdb.melrelor.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVLiveMockDriver;
import com.jalnelix.android.wdb.melrelor.purple.MockPurpleVService;
import com.jalnelix.android.wdb.melrelor.subtitle.LiveSubtitleView;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LivePlayerManager;

/**
 * 直播首页 直播的界面
 */
public class LiveFragment extends UTFragment implements View.OnClickListener {

    private boolean goodsExplaining;

    private TxVDPlayerView playerView;
    private LiveSubtitleView subtitleView;
    private MockPurpleVService giftPanelController;
    private PurpleVLiveMockDriver giftPanelHelper2;
    boolean isLoaded;
    private boolean isResumed;
    private View rootView;

    @Override
    public String spm() {
        return "live_stream";
    }

    /**
     * Null data is ignored. Synchronized so two calls cannot both pass the check below before the
     * stored fields are cleared.
     */
    private synchronized void handleCoupon(LiveCouponBean data){
      if(data==null){
            return;
        }
        String couponId = LiveRoomState.getInstance().getCouponText();
        String couponTitle = LiveRoomState.getInstance().getCouponTitle();
        String wfr = LiveRoomState.getInstance().getWfr();

        // The dialog opens only when both stored coupon fields are set and the coupon text equals
        // wfr as a string; a null wfr compares as "null".
        if (!TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(couponTitle)&&couponId.equals(""+wfr)){

            // Clearing text and title makes later calls fail the check above until new values are
            // stored, so one stored coupon opens the dialog once.
            LiveRoomState.getInstance().setCouponText("");
            LiveRoomState.getInstance().setCouponTitle("");
            LiveRoomState.getInstance().setSelectedCoupon((LiveCouponBean)null);
            LiveRoomState.getInstance().setSelectedCoupon(data);
            LiveDialogController.getInstance().showCouponDialog(LiveFragment.this.getActivity().getSupportFragmentManager(),data);
            return;
        }
    }

    private void playLive(LiveIndexBean data) {
        // Playback starts only while resumed, attached, with a live activity and no goods
        // explanation running; any throwable is printed, not passed up.
        try {
            if (!isResumed) {
                return;
            }
            if (isDetached()) {
                return;
            }
            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            if (goodsExplaining) {
                return;
            }

            LivePlayerManager.getInstance().showPlayer(getActivity(), true, playerView);
            LivePlayerManager.getInstance().startLive(true, data.getLiveInfo(), data.getReplay());
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void applyStatusBarMargin() {
        if (getActivity() == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight <= 0) {
            return;
        }
        View title = rootView.findViewById(R.id.title_layout);
        if (title != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
            // Adds to the existing margin, so each call shifts again: 0 plus a 72px bar gives 72,
            // and a second call gives 144.
            layoutParams.topMargin += statusBarHeight;
            title.setLayoutParams(layoutParams);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Yields 0 when the platform dimen is not found, and the caller then leaves the title
        // unchanged.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private boolean isSubtitleEnabled() {
        return false;
    }

    // Levels outside 0..4 fall back to 0
    private int clampLevel(int level) {
        if (level >= 0 && level <= 4) {
            return level;
        }
        return 0;
    }

}
