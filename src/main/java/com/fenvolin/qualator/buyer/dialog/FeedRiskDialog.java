/*
 * Shows a small dialog with three actions about a feed risk: open a violation-record page, open a
 * publishing-rules page, or open the phone dialer for customer service. onCreateView builds the
 * window and wires all four clickable views, and logs an exposure event. onStart sizes the window,
 * then reads the "FeedRiskConfig" JSON into riskBean and replaces the labels. onClick depends on
 * riskBean, so each link stays inert until onStart has parsed a config that holds its URL or
 * phone. show drops the IllegalStateException the fragment manager throws when the host state is
 * already saved.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.model.feed.FeedRiskBean;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;
import com.jalnelix.android.lib.ut.WDUT;

/**
 * 动态风险弹框
 *
 */

public class FeedRiskDialog extends DialogFragment implements View.OnClickListener {

    private View mCloseView;
    private TextView mViolationRecordView, mPublishRuleView, mCustomServiceView;
    /**
     * Filled only in onStart. It stays null when the config is empty or parsing fails, and every
     * action in onClick checks for that.
     */
    private FeedRiskBean riskBean;

    /**
     * The window feature is requested before the layout is inflated into the dialog, because a
     * feature cannot be requested after content is added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);
        }
        View view = inflater.inflate(R.layout.dialog_feed_risk_layout, container);
        mCloseView = view.findViewById(R.id.close_view);
        mViolationRecordView = (TextView)view.findViewById(R.id.violation_record);
        mPublishRuleView = (TextView)view.findViewById(R.id.publish_rule);
        mCustomServiceView = (TextView)view.findViewById(R.id.custom_service);
        mCloseView.setOnClickListener(this);
        mViolationRecordView.setOnClickListener(this);
        mPublishRuleView.setOnClickListener(this);
        mCustomServiceView.setOnClickListener(this);
        // Fires each time the view is created, so a recreated dialog logs the exposure again.
        WDUT.commitClickEvent("popup_risk_up");
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_view:
                dismissAllowingStateLoss();
                break;
            case R.id.violation_record:
                // With no config or an empty URL the tap does nothing, and the dialog stays open.
                if (riskBean != null && !TextUtils.isEmpty(riskBean.violationUrl)) {
                    WDUT.commitClickEvent("popup_risk_record");
                    Nav.from(getContext()).toUri(riskBean.violationUrl);
                }
                break;
            case R.id.publish_rule:
                if(riskBean != null && !TextUtils.isEmpty(riskBean.publishUrl)) {
                    WDUT.commitClickEvent("popup_risk_rule");
                    Nav.from(getContext()).toUri(riskBean.publishUrl);
                }
                break;
            case R.id.custom_service:
                if (riskBean != null && !TextUtils.isEmpty(riskBean.customPhone)) {
                    WDUT.commitClickEvent("popup_risk_complaint");
                    // The check above tests customPhone, but the dial Uri comes from getTelPhone.
                    // ACTION_DIAL only fills in the dialer and places no call, so no call
                    // permission is used.
                    Uri uri = Uri.parse(riskBean.getTelPhone());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 76% of the screen, truncated. For example, 1080 px gives (int) 820.8 =
            // 820 px. The height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.76), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        try{
            // The config is read again on every onStart. A text field that is empty or missing
            // leaves the label from the layout. Any exception from reading, parsing or setting
            // text is only printed.
            String botJson = AppConfig.getConfig("FeedRiskConfig");
            if(!TextUtils.isEmpty(botJson)) {
                riskBean = FastJsonConverUtil.JsonToObject(botJson, FeedRiskBean.class);
                if (!TextUtils.isEmpty(riskBean.publishText)) {
                    mPublishRuleView.setText(riskBean.publishText);
                }
                if (!TextUtils.isEmpty(riskBean.violationText)){
                    mViolationRecordView.setText(riskBean.violationText);
                }
                if (!TextUtils.isEmpty(riskBean.customText)){
                    mCustomServiceView.setText(riskBean.customText);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {

        }
    }
}
