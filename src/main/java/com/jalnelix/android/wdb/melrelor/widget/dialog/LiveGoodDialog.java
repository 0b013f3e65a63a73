/*
 * Shows a full-screen, transparent popup for the goods held by the shared LiveRoomState and closes
 * it on its own after a short countdown. onCreate picks up the shared state, and onCreateDialog
 * builds the views and the countdown task, then binds the goods once. Binding stamps an end time
 * eight seconds ahead and starts a loop: updateEndTime posts countdownTask after 300 ms, and
 * countdownTask calls updateEndTime again. The loop ends in dismissal when the live room no longer
 * matches the goods or the end-time value reaches zero or below. Both dismiss overrides read
 * endTimeView, so onCreateDialog must have run before either is called.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.HashMap;

import melrelor.admin.LiveNavigator;
import melrelor.admin.LiveRoomState;
import melrelor.comment.DebouncedClickListener;

/**
 * 直播商品弹窗
 */

public class LiveGoodDialog extends DialogFragment implements View.OnClickListener {

    private WdImageView imageView;
    private TextView nameView, priceView, originalPriceView, tagView;
    private TextView buyButton, endTimeView;
    private ImageView closeButton;
    /**
     * Self-rescheduling check posted on endTimeView; it is removed in both dismiss overrides so it
     * stops firing once the dialog closes.
     */
    private Runnable countdownTask;

    /**
     * Read by binding, by the countdown and by the buy click; it is set in onCreate, so it is in
     * place before onCreateDialog binds.
     */
    private LiveRoomState liveManager;

    /**
     * No arguments are stored; everything shown comes from LiveRoomState when the dialog is built.
     */
    public static LiveGoodDialog newInstance() {
        LiveGoodDialog dialog = new LiveGoodDialog();

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveManager = LiveRoomState.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.wdb_live_item_window_layout, null);
        imageView = v.findViewById(R.id.item_img);
        priceView = v.findViewById(R.id.item_price);
        buyButton = v.findViewById(R.id.buy_btn);
        endTimeView = v.findViewById(R.id.item_end_time);
        closeButton = v.findViewById(R.id.item_close);
        nameView = v.findViewById(R.id.item_name);
        tagView = v.findViewById(R.id.goods_tag);
        originalPriceView = v.findViewById(R.id.item_price1);
        nameView = v.findViewById(R.id.item_name);


        // Buy clicks reach onClick through the DebouncedClickListener wrapper, while the close
        // button is wired to this listener directly.
        buyButton.setOnClickListener(new DebouncedClickListener(this));
        closeButton.setOnClickListener(this);
        v.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        // The transparent background plus MATCH_PARENT sizing lets the inflated layout cover the
        // whole window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Each run either dismisses when the room check fails or redraws the end time, and
        // redrawing posts the next run, so the task repeats every 300 ms while the dialog is
        // attached.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                if (!isLiveValid()) {
                    dismissAllowingStateLoss();
                } else {
                    updateEndTime(LiveGoodDialog.this.liveManager.getGoods());
                }
            }
        };

        // Binding must come after countdownTask is assigned, because it calls updateEndTime, which
        // posts that task.
        bindGoods();

        return dialog;
    }

    /**
     * Showing is skipped silently when isLiveValid returns false, so callers cannot assume the
     * dialog appears.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (isLiveValid()) {
            super.show(manager, tag);
        }
    }

    /**
     * Compares the index's live group id with the goods' room id as strings; for example, group id
     * 1024 and room id 1024 both become "1024" and match. Any exception along the chain, such as
     * null index data, makes it return true, so a failed lookup still counts as valid.
     */
    private boolean isLiveValid() {
        try {
            String s = ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getGroupid() + "";
            return s.equals(LiveRoomState.getInstance().getGoods().getRoomId() + "");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Does nothing when there is no goods; otherwise it fills the image, name, end time, tag and
     * prices from that goods.
     */
    private void bindGoods() {
        if (liveManager == null || liveManager.getGoods() == null) {
            return;
        }
        LiveGoodsBean goodsBean = this.liveManager.getGoods();
        if (!TextUtils.isEmpty(goodsBean.getImgHead())) {
            imageView.load(goodsBean.getImgHead());
        } else {
            imageView.load("");
        }

        nameView.setText(goodsBean.getItemName());

        // Setting the end time just before updateEndTime restarts the eight-second window each
        // time the goods is bound.
        goodsBean.setEndTime(System.currentTimeMillis() + 8 * 1000);  //商品弹窗结束时间 8秒

        updateEndTime(liveManager.getGoods());

        if (!TextUtils.isEmpty(goodsBean.getPromotionTag())) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(goodsBean.getPromotionTag());
        } else {
            tagView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(goodsBean.getPromotionTag())) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(goodsBean.getPromotionTag());
        } else {
            tagView.setVisibility(View.GONE);
        }

        // Example with price "9.90": the text is "￥9.90", with the symbol at [0,1) at 12 dp normal
        // and the digits at [1,5) at 14 dp bold; the digit span ends at price.length()+1 because
        // the symbol takes index 0.
        SpannableStringBuilder sssb = new SpannableStringBuilder();
        sssb.append("￥");
        sssb.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sssb.setSpan(new StyleSpan(Typeface.NORMAL), 0, 1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        String price = goodsBean.getPromotionPriceFormat();
        sssb.append(price);
        sssb.setSpan(new AbsoluteSizeSpan(14, true), 1, price.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sssb.setSpan(new StyleSpan(Typeface.BOLD), 1, price.length() + 1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  //加粗

        priceView.setText(sssb);

        // The original price is hidden when it is missing or textually equal to the promotion
        // price; the comparison uses the raw strings, before any number formatting.
        if (TextUtils.isEmpty(goodsBean.getOriginalPriceMinFormat()) ||
                TextUtils.equals(goodsBean.getOriginalPriceMinFormat(), goodsBean.getPromotionPriceFormat())) {
            originalPriceView.setVisibility(View.GONE);
        } else {
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();//删除线
            SpannableStringBuilder originalPriceText = new SpannableStringBuilder();
            // BigDecimal drops trailing zeros for display, so "19.90" shows as ￥19.9 and "20.00"
            // as ￥20; a non-numeric string throws NumberFormatException here.
            originalPriceText.append("￥").append(new BigDecimal(goodsBean.getOriginalPriceMinFormat()).stripTrailingZeros().toPlainString());
            originalPriceText.setSpan(strikethroughSpan, 0, originalPriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            originalPriceView.setText(originalPriceText);
            originalPriceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early when the fragment is not attached or has no views, and that also ends the
     * countdown loop because nothing is reposted. A non-positive end-time value dismisses instead
     * of redrawing.
     */
    private void updateEndTime(LiveGoodsBean goods) {
        if (!isAdded() || isDetached()) return;
        if (goods == null || endTimeView == null) {
            return;
        }
        if (goods.getEndTimeFormat() <= 0) {
            dismissAllowingStateLoss();
            return;
        }
        endTimeView.setText(String.format(getResources().getString(R.string.wdb_live_red_packet_close_time),
                goods.getEndTimeFormat() ));
        // This repost keeps the loop going; the dismiss overrides remove it.
        endTimeView.postDelayed(countdownTask, 300);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_close) {
            dismissAllowingStateLoss();
        } else if (id == R.id.buy_btn) {
            if (liveManager == null || liveManager.getGoods() == null ||
                    TextUtils.isEmpty(liveManager.getGoods().getItemId())) {
                return;
            }
            // A type 4 item with an H5 URL opens that page and leaves the popup open; every other
            // item fires two click events, opens the buy page and then closes the popup.
            if (liveManager.getGoods().getItemType() != null && liveManager.getGoods().getItemType() == 4
                    && !TextUtils.isEmpty(liveManager.getGoods().getH5ItemUrl())) {
                LiveNavigator.openWebPost(AppUtil.getAppContext(), liveManager.getGoods().getH5ItemUrl(), (String) null, (HashMap) null);
            } else {
                NullMap<String, Object> param = new NullMap<>(4);
                param.put("actionName", "go_item");
                param.put("itemId", liveManager.getGoods().getItemId());
                param.put("shopId", liveManager.getGoods().getShopId());
                param.put("liveId", liveManager.getGoods().getLiveId());
                WDUT.trackClickEvent("itmeElasticlayer", param);
                NullMap<String, Object> param2 = new NullMap<>(1);
                param2.put("itemId", liveManager.getGoods().getItemId());
                WDUT.trackClickEvent("popup_item", param2);
                liveManager.openBuyPage(liveManager.getGoods().getItemId(), getContext());
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The pending countdown is removed before dismissal, so countdownTask cannot run against a
     * closed dialog.
     */
    @Override
    public void dismiss() {
        endTimeView.removeCallbacks(countdownTask);
        super.dismiss();

    }

    @Override
    public void dismissAllowingStateLoss() {
        endTimeView.removeCallbacks(countdownTask);
        super.dismissAllowingStateLoss();
    }

}
