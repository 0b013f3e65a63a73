/*
 * Full-screen popup that requests a reward entry for the "experience_detail" exhibit as soon as
 * its view is created and shows that entry's image. Tapping the image opens the entry's redirect
 * URL through the hybrid client. A failed request, a response without entries, or any tap outside
 * the image dismisses the popup. setGuideId supplies the id that is saved to preferences on
 * redirect.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.request.PoseidonRewardsRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.PoseidonRewardsResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;

import melrelor.buyertip.BuyerTipPrefs;
import melrelor.api6.RewardsApi;

/**
 * 弹框弹层
 */
public class TipsAlertDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private WdImageView image;
    /**
     * Null until a response supplies it, so a tap on the image before then only dismisses.
     */
    private String redirectUrl;
    private static final String EXHIBIT_CODE = "experience_detail";
    /**
     * Stored under "config_guide" when the user follows the redirect; it is 0 unless setGuideId
     * was called first.
     */
    private long guideId;

    public void setGuideId(long guideId) {
        this.guideId = guideId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.wdb_buyer_tips_dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wdb_buyer_tips_alert_dialog, container, false);
        image = rootView.findViewById(R.id.alert_image);
        // The view is inflated and its listeners bound before the request is sent, so
        // handleResponse can fill image.
        bindClickListeners();
        requestRewards();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the window to full screen, so taps outside the image land on rootView and
        // dismiss.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * 绑定布局中view的点击事件
     */
    private void bindClickListeners() {
        rootView.setOnClickListener(this);
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alert_image) {
            if (!TextUtils.isEmpty(redirectUrl)) {
                // The guide id is saved before navigating, and the click is then tracked with the
                // URL under "popup_points".
                BuyerTipPrefs.putLong(v.getContext(), "config_guide", guideId);
                HybridClient.request(v.getContext(), redirectUrl);
                NullMap<String, Object> param = new NullMap<>(1);
                param.put("url", redirectUrl);
                WDUT.trackClickEvent("popup_points", param);
            }

            // Dismissed whether or not a URL was present.
            dismissAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 请求数据
     */
    private void requestRewards() {
        PoseidonRewardsRequest request = new PoseidonRewardsRequest();
        request.exhibitCode = EXHIBIT_CODE;
        ThorManager.getInstance()
                .getService(RewardsApi.class)
                .getRewards(request, new ThorLifecycleCallback(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, Object result) {
                        // The result is cast to PoseidonRewardsResponse and checked in
                        // handleResponse.
                        handleResponse(status, (PoseidonRewardsResponse) result);
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException exception) {
                        dismissAllowingStateLoss();
                    }
                });
    }

    /**
     * 处理返回结果，1.有数据就直接显示数据；2.出现任何错误都将弹窗去掉
     *
     * @param status   接口返回的状态
     * @param response 接口返回的数据
     */
    protected void handleResponse(ThorStatus status, PoseidonRewardsResponse response) {
        // Only the first item of the first group is used. A null or empty list at either level
        // dismisses, so the get(0) calls below stay in range.
        if (response == null || response.dataList == null || response.dataList.size() <= 0
                || response.dataList.get(0).dataList == null || response.dataList.get(0).dataList.size() <= 0) {
            dismissAllowingStateLoss();
            return;
        }

        String url = response.dataList.get(0).dataList.get(0).renderImage;
        redirectUrl = response.dataList.get(0).dataList.get(0).redirectUrl;

        // The aspect ratio is read from the image URL's path, with 1f passed as the default.
        float ratio = WdImageUrl.from(url).getRatioInPath(1f);
        image.load(url);
        image.setAspectRatio(ratio);
        image.setVisibility(View.VISIBLE);

        HashMap<String, String> param = new NullMap<>(1);
        param.put("url", redirectUrl);
        // Exposure is tracked under the current page name each time a usable response is shown.
        WDUT.trackExposure(WDUT.getPageName(getActivity()), param);
    }
}
