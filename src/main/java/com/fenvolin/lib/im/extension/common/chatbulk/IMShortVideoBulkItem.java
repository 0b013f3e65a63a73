/*
 * Adds a video entry that lets the user pick a video either from the phone or from a material
 * library, then turns the pick into outgoing short-video messages pushed through notifyData. A
 * click shows a bottom dialog. The local route first asks the server for the shop status and opens
 * the picker only when it reports 1; otherwise it shows a dialog pointing to activation or
 * renewal. Both routes go through openVideoSelect, which records openType and hands a Bundle to
 * the chooser registered in IMChatConfig. The chooser returns JSON, which assembleLocalVideoMsg or
 * assembleLibraryVideoMsg parses according to openType.
 */
package com.fenvolin.lib.im.extension.common.chatbulk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.extension.base.ShortVideoMsgContent;
import com.fenvolin.lib.im.request.CommonRequestManager;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.http.bean.common.MallShopBean;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.ui.costomview.bottomdialog.IMCommonBottomDialog;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMShortVideoBulkItem extends IMBulkItem {

    /**
     * Captured on each click and used later by the dialogs, the toasts and the chooser, which
     * casts it to Activity.
     */
    private Context mContext;

    // 0 本地 1 素材库
    private int openType = 0;

    public IMShortVideoBulkItem() {
        super(111, "视频", R.drawable.lib_im_chat_more_item_short_video_selector, false);
    }

    @Override
    public void onItemClick(Fragment fragment, View view, @Nullable Bundle extras) {
        mContext = fragment.getContext();
        // When the base item flags tips, the tip text is toasted instead of opening the dialog.
        if (showTips) {
            ToastUtil2.showToast(mContext, tipsContent);
            return;
        }

        showDialog(fragment.getChildFragmentManager());
    }

    private void showDialog(FragmentManager childFragmentManager) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.lib_im_video_select_dialog, null);
        IMCommonBottomDialog localDialog = new IMCommonBottomDialog(contentView);
        contentView.findViewById(R.id.imIdLocalVideoLL).setOnClickListener(v -> {
            localDialog.dismiss();
            // Local videos are gated by the shop status check, while the library option opens the
            // chooser directly.
            checkShopStatus();
        });
        contentView.findViewById(R.id.imIdVideoMaterialLibraryTV).setOnClickListener(v -> {
            localDialog.dismiss();
            openVideoSelect(1);
        });
        localDialog.show(childFragmentManager);
    }

    @Nullable
    @Override
    public IMBulkViewData onParseData(Intent data) {
        // Results come back through the chooser callback and notifyData, not through an activity
        // result, so nothing is parsed here.
        return null;
    }

    /**
     * 组装本地视频
     */
    private IMBulkViewData assembleLocalVideoMsg(String response) throws JSONException {
        // Expects one object with videoPath, thumbPath and duration strings; getString throws
        // JSONException when a key is missing, and the caller turns that into a toast.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(response);
        List<IMMessage> messageList = new ArrayList<>();
        final String videoPath = jsonObject.getString("videoPath");
        final String coverPath = jsonObject.getString("thumbPath");
        String duration = jsonObject.getString("duration");
        IMMessage message = IMMessage.createSendMessage(12);
        ShortVideoMsgContent msgContent = new ShortVideoMsgContent();
        msgContent.setLocalVideo(duration, videoPath, coverPath);
        message.mMsgContent = msgContent;
        messageList.add(message);

        IMBulkViewData imBulkViewData = new IMBulkViewData();
        imBulkViewData.messageList = messageList;
        return imBulkViewData;
    }

    /**
     * 组装素材库视频
     */
    private IMBulkViewData assembleLibraryVideoMsg(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(response);
        // optJSONArray gives null for a missing or non-array datas, and an empty array also yields
        // null.
        JSONArray datas = jsonObject.optJSONArray("datas");
        if (datas == null || datas.length() == 0) {
            return null;
        }
        List<IMMessage> messageList = new ArrayList<>();
        // Builds one message per array entry, so a response with three entries gives three
        // messages carrying vid, duration and cover_url. A bad entry throws JSONException, and the
        // whole list is dropped.
        for (int i = 0; i < datas.length(); i++) {
            JSONObject object = datas.getJSONObject(i);
            String vid = object.getString("vid");
            String coverUrl = object.getString("cover_url");
            String duration = object.getString("duration");
            IMMessage message = IMMessage.createSendMessage(12);
            ShortVideoMsgContent msgContent = new ShortVideoMsgContent();
            msgContent.setDetail(vid, duration, coverUrl, null);
            message.mMsgContent = msgContent;
            messageList.add(message);
        }

        IMBulkViewData imBulkViewData = new IMBulkViewData();
        imBulkViewData.messageList = messageList;
        return imBulkViewData;
    }

    private void checkShopStatus() {

        CommonRequestManager.INSTANCE.checkShopStatus(new NetworkCallbackFactory.AbsCommonCallback<MallShopBean>() {
            @Override
            public void onSuccess(MallShopBean mallShopBean) {
                // The result is handled on the UI thread because it may show a dialog.
                SystemUtils.runInUIThread(() -> checkShopStatusResult(mallShopBean.openStatus));
            }

            @Override
            public void onError(int errCode, String message) {
                SystemUtils.runInUIThread(() -> {
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil2.showToast(mContext, "网络存在问题，请稍后再试");
                    } else {
                        ToastUtil2.showToast(mContext, message);
                    }
                });

            }
        });
    }

    private void checkShopStatusResult(int openStatus) {
        // A status of 1 opens the local picker; 0 prompts activation, and any other value is
        // treated as expired with a renewal prompt.
        if (openStatus == 1) {
            openVideoSelect(0);
            return;
        }
        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setMessage(openStatus == 0 ? "开通商城版后，可直接从手机中实时发送视频。" : "您的商城版已过期，续费后可正常使用该功能。");
        String positive = openStatus == 0 ? "立即使用" : "去续费";
        customDialog.setPositiveButton(positive, (dialog, which) -> IMUtils.processUrlInMsg(mContext, "https://shop.example/h5/h5-micromall/#/index?wfr=imbdsp_app&leadSign=3703028717"));
        customDialog.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        customDialog.show();
    }

    private void openVideoSelect(int type) {
        // Kept in a field because the callback reads it later to choose the parser.
        openType = type;
        // Without a registered chooser the tap does nothing.
        if (IMChatConfig.getChooseMediaListener() != null) {
            Bundle bundle = new Bundle();
            // Local picks use choose type 1 and library picks use type 3; both request at most one
            // item with code 111.
            if (type == 0) {
                bundle.putInt("key_choose_type", 1);
            } else {
                //素材库
                bundle.putInt("key_choose_type", 3);
            }
            bundle.putInt("key_choose_code", 111);
            bundle.putInt("key_choose_max_count", 1);
            // mContext must be an Activity at this point, or the cast throws.
            IMChatConfig.getChooseMediaListener().chooseMedia((Activity) mContext, bundle, new IMChatConfig.MediaResultCallback() {
                @Override
                public void onResult(String s) {
                    IMBulkViewData imBulkViewData = null;
                    try {
                        // openType is read when the result arrives, so a second call to
                        // openVideoSelect before then changes which parser runs.
                        if (openType == 0) {
                            imBulkViewData = assembleLocalVideoMsg(s);
                        } else if (openType == 1) {
                            imBulkViewData = assembleLibraryVideoMsg(s);
                        }
                    } catch (JSONException e) {
                        SystemUtils.runInUIThread(() -> ToastUtil2.showToast(mContext, "视频数据异常，请重新选择"));
                    }
                    // Parse failures show a tip, and notifyData may still receive null.
                    notifyData(imBulkViewData);
                }

                @Override
                public void onResult(List<String> list) {
                }
            });
        }
    }
}
