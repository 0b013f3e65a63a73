/*
 * Renders the agreement block shown before an order is placed: a tip line, a line of platform
 * agreement links, a line of merchant contract links, a suggestion text and a consent checkbox.
 * bindProtocols finds the selected payment type and hands off to bindProtocolsForPayType. That
 * method filters the agreements by pay type, splits them into standard and custom ones, and builds
 * each line as spannable text with clickable names. The checkbox state lives in element 0 of an
 * int array owned by the caller, and toggleCheck flips it together with the box. Taps on link text
 * go to the spans; ProtocolLinkMovementMethod forwards other taps upward.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.fenvolin.lib.utils.StringUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;

import java.util.ArrayList;
import java.util.List;

public class TransactionProtocolView extends LinearLayout {

    private AppCompatCheckBox checkBox;
    private TextView platformAgreementTv;
    private TextView businessContractTv;
    private TextView suggestsTv;
    private TextView tipTv;

    public TransactionProtocolView(Context context) {
        this(context, null);
    }

    public TransactionProtocolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransactionProtocolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_protocol_layout_view, this);
        checkBox = findViewById(R.id.checkbox);
        platformAgreementTv = findViewById(R.id.tv_platform_agreement);
        businessContractTv = findViewById(R.id.tv_business_contract);
        suggestsTv = findViewById(R.id.tv_agreement_suggests);
        tipTv = findViewById(R.id.tv_agreement_tip);
    }

    /**
     * Flips the checkbox and writes the new state into checkResult[0] as 1 for checked or 0 for
     * unchecked, so the caller can read consent without keeping this view.
     */
    public void toggleCheck(int[] checkResult) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            checkResult[0] = 0;
        } else {
            checkBox.setChecked(true);
            checkResult[0] = 1;
        }
    }

    /**
     * 按当前选中的支付方式渲染协议
     */
    public void bindProtocols(ArrayList<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfos, int[] checkResult, List<PayOption> payOptions, String toastTxt,
                              String protocolPreText, String businessContractPreText, String protocolWarnText, GetPayListResponse.ProtocolExtension protocolExtension,
                              String wdfProtocolDefaultName, String customContractApplyUrl) {
        // With no option marked selected the pay type is 0, which drops every agreement of type 5.
        bindProtocolsForPayType(agreementInfos, checkResult, selectedPayType(payOptions), toastTxt, protocolPreText, businessContractPreText,
                protocolWarnText, protocolExtension, wdfProtocolDefaultName, customContractApplyUrl);
    }

    /**
     * 按支付方式过滤协议后渲染平台协议、商家协议、提示文字及勾选框
     */
    public void bindProtocolsForPayType(ArrayList<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfos, int[] checkResult, int payType, String toastTxt,
                                        String protocolPreText, String businessContractPreText, String protocolWarnText, GetPayListResponse.ProtocolExtension protocolExtension,
                                        String wdfProtocolDefaultName, String customContractApplyUrl) {
        // A null list becomes empty, so the helper filters below always receive a list.
        List<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfoList = agreementInfos != null ? filterByPayType(agreementInfos, payType) : new ArrayList<>();
        // Entries whose ifCustomAgreement is neither 0 nor 1 land in neither list and are never
        // shown.
        List<ConfirmOrderRespProxyDTO.AgreementInfo> platformAgreements = standardAgreements(agreementInfoList);
        List<ConfirmOrderRespProxyDTO.AgreementInfo> businessContractAgreements = customAgreements(agreementInfoList);
        // Tracks whether a line is already shown above. Each later line gets a top margin (9, 6 or
        // 3 dp) only when this is true, and sets it to true once shown.
        boolean isPlatformAgreementTextRender = false;
        // The tip appears only when both the warning and the prefix text are present; with only a
        // warning, the warning becomes the platform line prefix instead.
        if (!TextUtils.isEmpty(protocolWarnText) && !TextUtils.isEmpty(protocolPreText)) {
            tipTv.setVisibility(View.VISIBLE);
            tipTv.setText(protocolWarnText);
            isPlatformAgreementTextRender = true;
        } else {
            tipTv.setVisibility(View.GONE);
        }
        SpannableStringBuilder platformSpannableString = new SpannableStringBuilder();
        // The extension protocol is appended as one more platform agreement after the filtered
        // ones. Its name prefers protocolName, then the default name, and may stay null.
        if (protocolExtension != null && protocolExtension.protocolList != null && !protocolExtension.protocolList.isEmpty()) {
            String platformAgreementName = null;
            if (!StringUtils.isEmpty(protocolExtension.protocolName)) {
                platformAgreementName = protocolExtension.protocolName;
            } else if (!StringUtils.isEmpty(wdfProtocolDefaultName)) {
                platformAgreementName = wdfProtocolDefaultName;
            }
            // 将 protocolExtension 的协议名称及地址作为平台协议加入渲染
            ConfirmOrderRespProxyDTO.AgreementInfo protocolExtensionInfo = new ConfirmOrderRespProxyDTO.AgreementInfo();
            protocolExtensionInfo.agreementUrl = protocolExtension.wdfProtocolUrl;
            protocolExtensionInfo.agreementName = platformAgreementName;
            platformAgreements.add(protocolExtensionInfo);
        }
        if (platformAgreements != null && platformAgreements.size() > 0) {
            // Prefix order: protocolPreText, then protocolWarnText, then a fixed default prompt.
            if (!TextUtils.isEmpty(protocolPreText)) {
                platformSpannableString.append(protocolPreText);
            } else if (!TextUtils.isEmpty(protocolWarnText)) {
                platformSpannableString.append(protocolWarnText);
            } else {
                platformSpannableString.append("提交订单前请先阅读并同意");
            }
            boolean isLinkPlatformHasLink = false;
            for (int i = 0; platformAgreements != null && i < platformAgreements.size(); i++) {
                final String url = platformAgreements.get(i).agreementUrl;
                // Entries without a URL add neither text nor link.
                if (url == null) {
                    continue;
                }
                final int pType = platformAgreements.get(i).agreementType;
                final String sText = platformAgreements.get(i).agreementName;
                // Set for any entry that has a URL, even when its name is empty and nothing is
                // appended.
                isLinkPlatformHasLink = true;
                ClickableSpan typeProtocolSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#619EE2"));
                    }

                    @Override
                    public void onClick(View widget) {
                        // Type 5 ignores its own URL and opens customContractApplyUrl through
                        // HybridClient, doing nothing when that URL is empty; other types navigate
                        // to their own URL.
                        if (pType != 5) {
                            Nav.from(getContext()).toUri(url);
                        } else {
                            if (!TextUtils.isEmpty(customContractApplyUrl)) {
                                HybridClient.request(AppUtil.getAppContext(), customContractApplyUrl);
                            }
                        }
                    }
                };
                if (!TextUtils.isEmpty(sText)) {
                    platformSpannableString.append(sText);
                    // The span covers only the name just appended: a 12-character prefix followed
                    // by a 4-character name gives a span from 12 to 16.
                    platformSpannableString.setSpan(typeProtocolSpan, platformSpannableString.length() - sText.length(),
                            platformSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Extra texts are appended after all names, in agreement order, including entries
            // skipped above for a missing URL; high == 1 colours that piece red.
            for (ConfirmOrderRespProxyDTO.AgreementInfo agreementInfo : platformAgreements) {
                if (agreementInfo.extTextList != null && agreementInfo.extTextList.size() > 0) {
                    for (ConfirmOrderRespProxyDTO.AgreementInfoExtTextInfo extTextInfo : agreementInfo.extTextList) {
                        if (!TextUtils.isEmpty(extTextInfo.text)) {
                            platformSpannableString.append(extTextInfo.text);
                            if (extTextInfo.high == 1) {
                                ForegroundColorSpan red = new ForegroundColorSpan(Color.parseColor("#FFFF1F50"));
                                platformSpannableString.setSpan(red, platformSpannableString.length() - extTextInfo.text.length(),
                                        platformSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            // The line stays hidden unless at least one entry had a URL, even if a prefix or extra
            // text was built.
            if (isLinkPlatformHasLink) {
                platformAgreementTv.setVisibility(View.VISIBLE);
                platformAgreementTv.setText(platformSpannableString);
                platformAgreementTv.setMovementMethod(ProtocolLinkMovementMethod.getInstance());
                platformAgreementTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击交由各 span 及 ProtocolLinkMovementMethod 处理
                    }
                });
                // The cast relies on the parent supplying LinearLayout layout params; the margin
                // is changed in place.
                LayoutParams platformAgreementParam = (LayoutParams) platformAgreementTv.getLayoutParams();
                platformAgreementParam.setMargins(0, isPlatformAgreementTextRender ? AppUtil.DensityUtil.dip2px(platformAgreementTv.getContext(), 9.0F) : 0, 0, 0);
                isPlatformAgreementTextRender = true;
            } else {
                platformAgreementTv.setVisibility(View.GONE);
            }
        } else {
            platformAgreementTv.setVisibility(View.GONE);
        }
        SpannableStringBuilder businessSpannableString = new SpannableStringBuilder();
        if (businessContractAgreements != null && businessContractAgreements.size() > 0) {
            // Unlike the platform line, this line is shown whenever custom agreements exist, and
            // entries with a null URL still get spans.
            businessContractTv.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(businessContractPreText)) {
                businessSpannableString.append(businessContractPreText);
            }

            for (int i = 0; businessContractAgreements != null && i < businessContractAgreements.size(); i++) {
                final String url = businessContractAgreements.get(i).agreementUrl;
                final int pType = businessContractAgreements.get(i).agreementType;
                final String sText = businessContractAgreements.get(i).agreementName;
                ClickableSpan typeProtocolSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#619EE2"));
                    }

                    @Override
                    public void onClick(View widget) {
                        if (pType != 5) {
                            Nav.from(getContext()).toUri(url);
                        } else {
                            if (!TextUtils.isEmpty(customContractApplyUrl)) {
                                HybridClient.request(AppUtil.getAppContext(), customContractApplyUrl);
                            }
                        }
                    }
                };
                if (!TextUtils.isEmpty(sText)) {
                    businessSpannableString.append(sText);
                    businessSpannableString.setSpan(typeProtocolSpan, businessSpannableString.length() - sText.length(),
                            businessSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            businessContractTv.setText(businessSpannableString);
            businessContractTv.setMovementMethod(ProtocolLinkMovementMethod.getInstance());
            businessContractTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击交由各 span 及 ProtocolLinkMovementMethod 处理
                }
            });

            LayoutParams businessContractParam = (LayoutParams) businessContractTv.getLayoutParams();
            businessContractParam.setMargins(0, isPlatformAgreementTextRender ? AppUtil.DensityUtil.dip2px(businessContractTv.getContext(), 6.0F) : 0, 0, 0);
            isPlatformAgreementTextRender = true;
        } else {
            businessContractTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(toastTxt)) {
            suggestsTv.setText(toastTxt);
            suggestsTv.setVisibility(View.VISIBLE);
            LayoutParams toastParam = (LayoutParams) suggestsTv.getLayoutParams();
            // The suggestion uses the smallest gap, 3 dp, when any line is shown above it.
            toastParam.setMargins(0, isPlatformAgreementTextRender ? AppUtil.DensityUtil.dip2px(suggestsTv.getContext(), 3.0F) : 0, 0, 0);
        } else {
            suggestsTv.setVisibility(View.GONE);
        }

        // A null or empty array hides the checkbox and sets no toggle listener on this view.
        if (checkResult != null && checkResult.length > 0) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCheck(checkResult);
                }
            });
            checkBox.setVisibility(VISIBLE);
            // The checkbox ignores its own taps; a tap on this view toggles it through
            // toggleCheck, which keeps the box and the array in step.
            checkBox.setClickable(false);
            // Only a stored 1 counts as checked.
            if (checkResult[0] == 1) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(GONE);
        }
    }

    /**
     * 筛选自定义协议
     *
     * @return ifCustomAgreement 为 1 的协议
     */
    private List<ConfirmOrderRespProxyDTO.AgreementInfo> customAgreements(List<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfos) {
        // Expects a non-null list; bindProtocolsForPayType passes one.
        List<ConfirmOrderRespProxyDTO.AgreementInfo> updateAgreementInfos = new ArrayList<>();
        for (int i = 0; i < agreementInfos.size(); i++) {
            if (agreementInfos.get(i).ifCustomAgreement == 1) {
                updateAgreementInfos.add(agreementInfos.get(i));
            }
        }
        return updateAgreementInfos;
    }

    /**
     * 筛选标准协议
     *
     * @param agreementInfos 需要筛选的协议数据
     * @return ifCustomAgreement 为 0 的协议
     */
    private List<ConfirmOrderRespProxyDTO.AgreementInfo> standardAgreements(List<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfos) {
        List<ConfirmOrderRespProxyDTO.AgreementInfo> updateAgreementInfos = new ArrayList<>();
        for (int i = 0; i < agreementInfos.size(); i++) {
            if (agreementInfos.get(i).ifCustomAgreement == 0) {
                updateAgreementInfos.add(agreementInfos.get(i));
            }
        }
        return updateAgreementInfos;
    }

    /**
     * 按支付方式过滤额外协议(agreementType 为 5)，其余协议全部保留
     */
    private List<ConfirmOrderRespProxyDTO.AgreementInfo> filterByPayType(List<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfos, int payType) {
        List<ConfirmOrderRespProxyDTO.AgreementInfo> result = new ArrayList<>();
        for (int i = 0; agreementInfos != null && i < agreementInfos.size(); i++) {
            // Type 5 agreements are kept only for pay types 2, 6, 9 and 10; all other agreement
            // types pass through.
            if (agreementInfos.get(i).agreementType == 5) {
                if (shouldShowExtraAgreement(payType)) {
                    result.add(agreementInfos.get(i));
                }
            } else {
                result.add(agreementInfos.get(i));
            }
        }
        return result;
    }

    private int selectedPayType(List<PayOption> payOptions) {
        // Returns the pay_type of the first non-null option with selected == 1, skipping null
        // entries. It returns 0 when none matches or the list is null.
        for (int i = 0; payOptions != null && i < payOptions.size(); i++) {
            if (payOptions.get(i) != null && payOptions.get(i).selected == 1) {
                return payOptions.get(i).pay_type;
            }
        }
        return 0;
    }

    /**
     * 判断该支付方式下是否显示额外协议(5)
     */
    private boolean shouldShowExtraAgreement(int payType) {
        return payType == 2 || payType == 6 || payType == 10 || payType == 9;
    }


    /**
     * One shared LinkMovementMethod serves both link lines and sends taps that miss every span to
     * an ancestor view.
     */
    public static class ProtocolLinkMovementMethod extends LinkMovementMethod {

        private static ProtocolLinkMovementMethod instance;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // The base method returns true when the touch lands on a ClickableSpan, and it runs
            // that span's onClick on release.
            boolean result = super.onTouchEvent(widget, buffer, event);
            if (!result && event.getAction() == MotionEvent.ACTION_UP) {
                //默认点击扩展区域span不会有响应，所以这里改变成父布局响应
                ViewParent parent = widget.getParent().getParent().getParent();
                // The ancestor three levels above the text view receives the click; if it is not a
                // ViewGroup, the unhandled result is returned.
                if (parent instanceof ViewGroup) {
                    return ((ViewGroup) parent).performClick();
                }

            }
            return result;
        }

        /**
         * Created on first use and reused afterwards.
         */
        public static ProtocolLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new ProtocolLinkMovementMethod();
            }
            return instance;
        }
    }
}
