/*
 * Shows a dialog pinned to the bottom of the screen that loads a draw-entrance card for the given
 * auth token. It renders the card's title, prize picture, styled coupon counts and a horizontal
 * list of invitee cards, and lets the user share or open the draw page. onCreateView binds the
 * views and starts the request at once. The loading layout then shows progress, an error with
 * retry, or the content, and a missing card closes the dialog. Sharing sends the caller's share
 * info with the current user id appended as invitedId, then closes the dialog.
 */
package com.jalnelix.android.wdb.buyertip.view.sharedraw;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.env.EnvController;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsShareInfo;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawShareResponse;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

import melrelor.api6.DrawApi;
import melrelor.buyertip.BuyerUtils;

public class TipsDrawShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Sent as the "auth" request parameter; newInstance builds no dialog without it.
     */
    private String authToken;
    private View rootView;
    private WDLoadingLayout loadingLayout;
    private TextView titleView;
    private WdImageView goodsPic;
    private TextView tipsView;
    private TextView descView;

    private RecyclerView cardList;
    private InviteeAdapter inviteeAdapter;
    /**
     * Link of the loaded card; it stays null until a response arrives, so the draw-page click does
     * nothing before then.
     */
    private String shareUrl;
    /**
     * Held by reference, so share() overwrites the url of the object the caller passed in.
     */
    private BuyerTipsShareInfo shareInfo;

    public static TipsDrawShareDialog newInstance(String authToken, BuyerTipsShareInfo shareInfo) {
        TipsDrawShareDialog dialog = new TipsDrawShareDialog();
        // An empty or null token yields null rather than a dialog, so callers must check the
        // result before showing it.
        if (TextUtils.isEmpty(authToken)) {
            return null;
        }
        dialog.authToken = authToken;
        dialog.shareInfo = shareInfo;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.wdb_buyer_tips_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before loadData because the request shows the loading layout and its
        // callback fills the bound views.
        rootView = inflater.inflate(R.layout.wdb_buyer_tips_draw_share_dialog, container, false);
        bindViews();
        loadData();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog exists. It pins the window to the bottom edge at full screen width,
        // with its height following the content.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void bindViews() {
        rootView.findViewById(R.id.draw_share_close).setOnClickListener(this);
        rootView.findViewById(R.id.draw_share_share).setOnClickListener(this);
        loadingLayout = rootView.findViewById(R.id.draw_share_loading);
        titleView = rootView.findViewById(R.id.draw_share_title);
        goodsPic = rootView.findViewById(R.id.draw_share_goods_pic);
        tipsView = rootView.findViewById(R.id.draw_share_tips);
        descView = rootView.findViewById(R.id.draw_share_desc);

        rootView.findViewById(R.id.draw_share_draw_page_layout).setOnClickListener(this);
        cardList = rootView.findViewById(R.id.draw_share_card_list);

        // Invitee cards scroll sideways; the decoration adds a 10dp inset before the first card
        // and after the last.
        cardList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        cardList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        cardList.addItemDecoration(new CardItemDecoration());
        inviteeAdapter = new InviteeAdapter();
        cardList.setAdapter(inviteeAdapter);
        // Retry repeats the whole request, including showing the loading state again.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object state) {
                loadData();
            }
        });
    }

    private void loadData() {

        loadingLayout.showLoading();
        Map<String, String> requestMap = new NullMap<>(2);
        requestMap.put("auth", authToken);
        requestMap.put("flowId", getFlowId());
        ThorManager.getInstance().getService(DrawApi.class).getDrawEntrance(requestMap, new ThorLifecycleCallback<DrawShareResponse>(getActivity()) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, DrawShareResponse response) {
                handleResponse(thorStatus, response);
            }

            public void handleResponse(ThorStatus thorStatus, DrawShareResponse response) {

                // No cards, or a first card without data, closes the dialog instead of showing an
                // empty one. Only the first card is ever displayed.
                if (response == null || response.cardList == null || response.cardList.size() == 0) {
                    dismissAllowingStateLoss();
                } else {
                    DrawShareResponse.Card shareCardData = response.cardList.get(0);
                    if (shareCardData == null || shareCardData.card == null) {
                        dismissAllowingStateLoss();
                    } else {
                        titleView.setText(shareCardData.card.title);
                        goodsPic.load(shareCardData.card.awardPic);

                        SpannableStringBuilder tipsBuilder = new SpannableStringBuilder();
                        tipsBuilder.append("每当有新朋友点过你的分享，就可获得1张抽奖券");
                        // Colors characters 2 through 11 of the fixed tip text. The indices are
                        // tied to that literal and must move if it changes.
                        tipsBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")), 2, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        tipsView.setText(tipsBuilder);

                        SpannableStringBuilder descBuilder = new SpannableStringBuilder();
                        String couponNumStr = shareCardData.card.couponNum;
                        // Both branches color the count together with the one counter character
                        // after it. For couponNum "12" in the completed text, the five-character
                        // prefix is dark (0 to 5), "12" plus the counter is red (5 to 8), and the
                        // last three characters are dark (8 to 11), all at 14dp.
                        if (shareCardData.card.completed) {
                            String describle = String.format("已获得最高%s张抽奖券", couponNumStr);
                            descBuilder.append(describle);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FE5A4C")), 5, 5 + couponNumStr.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 5 + couponNumStr.length() + 1, describle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new AbsoluteSizeSpan(14, true), 0, describle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            // The not-yet-completed text has a three-character prefix, so the same
                            // spans start at 3 instead of 5.
                            String describle = String.format("已获得%s张抽奖券", couponNumStr);
                            descBuilder.append(describle);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FE5A4C")), 3, 3 + couponNumStr.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 3 + couponNumStr.length() + 1, describle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new AbsoluteSizeSpan(14, true), 0, describle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                            // The appended hint is exactly ten characters, leading space included,
                            // so the 12dp grey span starting at describle.length() covers all of
                            // it.
                            descBuilder.append(" 券越多，中奖率越高");
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), describle.length(), describle.length() + 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new AbsoluteSizeSpan(12, true), describle.length(), describle.length() + 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }


                        descView.setText(descBuilder);

                        shareUrl = shareCardData.card.url;


                        // setItems copies the invitees into the adapter's own list and redraws
                        // every card.
                        inviteeAdapter.setItems(shareCardData.card.invitees);

                        // The scroll uses inviteeNum, not the list size. For inviteeNum 7,
                        // position is 6 and the list scrolls to index 3, which brings the later
                        // cards into view. With 3 or fewer, nothing scrolls.
                        if (shareCardData.card.inviteeNum > 3) {
                            int position = shareCardData.card.inviteeNum - 1;
                            cardList.scrollToPosition(position - 3);
                        }
                        // Content is shown only on this path; every other outcome either dismisses
                        // the dialog or shows the error state.
                        loadingLayout.showNormal();
                    }

                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Page state 3 shows the error's description and a retry label. The retry button
                // calls the listener set in bindViews.
                loadingLayout.updateLoadingState(new WDLoadingLayout.LoadingState().setPageState(3).setErrorContent(e.getDescription()).setRetryContent("重新加载"));
            }

        });
    }

    // The flow id differs per server environment.
    private String getFlowId() {
        // Daily maps to 48 and Pre to 57; any other environment, including a null result, falls
        // through to 59.
        EnvController.Env env = EnvController.getInstance().getCurrentEnv();

        if (env == EnvController.Env.Daily) {
            return String.valueOf(48);
        } else if (env == EnvController.Env.Pre) {
            return String.valueOf(57);
        }
        return String.valueOf(59);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.draw_share_share) {
            // The click is tracked before sharing, so it is recorded even when share() returns
            // early for missing share info.
            WDUT.trackClickEvent("share_invite");
            share();
        } else if (v.getId() == R.id.draw_share_close) {
            dismissDialog();
        } else if (v.getId() == R.id.draw_share_draw_page_layout) {
            // Opens the card's link through the hybrid client and tracks it with the url as a
            // parameter. The click is ignored until a response has set shareUrl.
            if (!TextUtils.isEmpty(shareUrl)) {
                Map<String, Object> params = new NullMap<>(1);
                params.put("url", shareUrl);
                WDUT.trackClickEvent("check_award", params);
                HybridClient.request(getActivity(), shareUrl);

            }
        }
    }

    public void dismissDialog() {
        // Closes with a plain dismiss, while the response and share paths use
        // dismissAllowingStateLoss.
        dismiss();
    }


    public void share() {
        if (shareInfo == null) {
            return;
        }
        // This local is the share info's link, not the shareUrl field loaded from the response.
        String shareUrl = shareInfo.url;
        // Writes the tagged link back into shareInfo before it goes to the share helper with the
        // "1_2" argument; the dialog then closes.
        shareInfo.url = appendInvitedId(shareUrl);
        LoggerFactory.getLogger(getClass()).d(shareInfo.url);

        BuyerUtils.shareBuyerTips(getActivity(), shareInfo, "1_2");
        dismissAllowingStateLoss();
    }

    private String appendInvitedId(String url) {
        // Empty links and logged-out users get the url unchanged, so the share still goes out,
        // just without an invitedId.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!WdLogin.getInstance().isLogin()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Uri adds the id as an encoded query parameter and keeps the existing ones: "p?a=1"
        // becomes "p?a=1&invitedId=" followed by the user id.
        uri = uri.buildUpon().appendQueryParameter("invitedId", WdLogin.getInstance().getUserId()).build();
        return uri.toString();
    }


}
