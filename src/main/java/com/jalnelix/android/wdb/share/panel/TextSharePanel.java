/*
 * Builds a text-share panel whose share items are parsed from the text bean and shown in a
 * ShareDialog. Choosing an item calls TextShareListener.onShare: types 12, 102 and 104 ask
 * switchListener for the poster panel, 101 asks for the share panel, and any other type sends
 * textPanel.text through ShareJump.share. The constructor that takes user info first tries a
 * direct share from content.directScene, then still builds the dialog. A header bean, when given,
 * fills the dialog's top area with an image and a description with a colored link title that opens
 * headerBean.link. Exposure tracking reports the bean's panel type and scene.
 */
package com.jalnelix.android.wdb.share.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.jalnelix.android.wdb.share.util.SharePanelParser;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSharePanel extends SharePanel {
    private ShareDialog dialog;
    private ShareTextPanelBean textBean;

    public TextSharePanel(Context context, ShareTextPanelBean textBean) {
        this(context, textBean, null);
    }

    public TextSharePanel(Context context, ShareTextPanelBean textBean, ShareDO.ShareHeaderBean headerBean) {
        // panelType is set before anything else so that shares and tracking read the bean's value.
        this.panelType = textBean.panelType;
        setupDialog(context, headerBean, textBean);
        // No user info here, so the dialog's listener sends empty utFrom and utId.
        bindListener(context, textBean, null);
    }

    public TextSharePanel(Context context, ShareTextPanelBean textBean, ShareDO.ShareHeaderBean headerBean, ShareDO.ShareUserInfo shareUserInfo) {
        // Set before tryDirectShare, so a direct share already carries the bean's panel type.
        this.panelType = textBean.panelType;
        if (tryDirectShare(context, textBean, shareUserInfo)) {
            autoShare = true;
        }
        setupDialog(context, headerBean, textBean);
        bindListener(context, textBean, shareUserInfo);
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(String url) {
    }

    @Override
    public void setPassPhrase(String passPhrase) {
    }

    @Override
    public String getPassPhrase() {
        return null;
    }

    /**
     * Only a single numeric token triggers a share: "3" shares type 3, "3_5" returns false, and a
     * non-number throws NumberFormatException, which is caught and returns false. Any exception
     * from onShare also yields false. This listener is separate from the one bound to the dialog.
     */
    private boolean tryDirectShare(Context context, ShareTextPanelBean textBean, ShareDO.ShareUserInfo shareUserInfo) {
        if (textBean == null || textBean.content == null) {
            return false;
        }
        String direct = textBean.content.directScene;
        if (TextUtils.isEmpty(direct)) {
            return false;
        }
        String[] strings = direct.split("_");
        if (strings.length > 1) {
            return false;
        }
        try {
            int shareType = Integer.valueOf(strings[0]);
            TextShareListener listener = new TextShareListener(context, textBean.content);
            listener.setUserInfo(shareUserInfo);
            listener.onShare(shareType);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void setupDialog(Context context, final ShareDO.ShareHeaderBean headerBean, ShareTextPanelBean textBean) {
        // textBean is stored before the parse, so trackExposure can use it even when no dialog is
        // built.
        this.textBean = textBean;
        ShareDialog.ShareItem[] items = SharePanelParser.getTextShareItems(textBean, false);
        if (items == null) {
            return;
        }
        dialog = new ShareDialog(context, items, null, 4);
        if (headerBean != null) {
            try {
                // A missing view id throws NullPointerException; the catch below swallows it and
                // leaves the header partly set up.
                if (dialog.getWindow() != null && dialog.getWindow().getDecorView() != null) {
                    View view = dialog.getWindow().getDecorView().findViewById(R.id.cps_share_view);
                    view.setVisibility(View.VISIBLE);
                    WdImageView wdImageView = dialog.getWindow().getDecorView().findViewById(R.id.cps_share_top_iv);
                    wdImageView.load(headerBean.img);
                    TextView tv = dialog.getWindow().getDecorView().findViewById(R.id.cps_share_title_tv);
                    String desc = headerBean.desc;
                    String linkTitle = headerBean.linkTitle;
                    if (TextUtils.isEmpty(desc)) {
                        desc = "好友通过你分享的页面成功购买，你将获得";
                    }
                    if (TextUtils.isEmpty(linkTitle)) {
                        linkTitle = "现金奖励 >";
                    }

                    // 0x01 作为换行标记，标记后的第一个字符被丢弃
                    if (desc.contains(String.format("%c", Character.valueOf((char) 0x01)))) {
                        // Example: "A" + marker + "xB" becomes "A\nB"; two markers in a row leave
                        // an empty piece that adds no newline, and a lone trailing marker leaves
                        // one piece, so desc keeps the raw marker.
                        String[] descs = desc.split(String.format("%c", Character.valueOf((char) 0x01)));
                        if (descs.length > 1) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(descs[0]);
                            for (int i = 1; i < descs.length; i++) {
                                if (descs[i].length() == 1) {
                                    sb.append("\n");
                                } else if (descs[i].length() > 1) {
                                    sb.append("\n" + descs[i].substring(1));
                                }
                            }
                            desc = sb.toString();
                        }
                    }

                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                    spannable.append(desc).append(" ").append(linkTitle);
                    // The span skips the joining space and covers only linkTitle; e.g. a 10-char
                    // desc with "ab" colors indexes 11 to 13, measured on desc after the newline
                    // rewrite.
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f2ab33")), desc.length() + 1, desc.length() + 1 + linkTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(spannable);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HybridClient.request(v.getContext(), headerBean.link);
                        }
                    });
                    TextView textView = dialog.getWindow().getDecorView().findViewById(R.id.cps_share_link_tv);
                    textView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindListener(Context context, ShareTextPanelBean textBean, ShareDO.ShareUserInfo shareUserInfo) {
        // dialog is null when setupDialog found no items; nothing is bound then.
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switchListener.onPanelDismiss();
            }
        });
        TextShareListener listener = new TextShareListener(context, textBean.content);
        listener.setUserInfo(shareUserInfo);
        dialog.setListener(listener);
    }

    @Override
    public String getType() {
        return "text";
    }

    @Override
    public void show() {
        // super.show() runs even when no dialog exists.
        super.show();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        // False whenever setupDialog built no dialog.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void trackExposure() {
        try {
            JSONObject properties = new JSONObject();
            // Reads textBean.content.scene, so a bean without content throws NullPointerException
            // here; only JSONException is caught.
            properties.put("sceneType", String.valueOf(textBean.panelType));
            properties.put("scene", textBean.content.scene);
            WDUT.trackExposure(properties, WDUT.getCurPage(), ShareUtil2.sceneAwakeKey);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inner class, so panelType, invokeType, switchListener and extension info are read at share
     * time.
     */
    public class TextShareListener implements ShareDialog.OnShareListener {
        private Context context;
        private ShareDO.ShareUserInfo userInfo;
        /**
         * Stay empty strings unless setUserInfo gets user info with a non-null utInfo.
         */
        private String utFrom = "";
        private String utId = "";
        private ShareTextPanelBean.TextPanel textPanel;

        public TextShareListener(Context context, ShareTextPanelBean.TextPanel textPanel) {
            this.context = context;
            this.textPanel = textPanel;
        }

        public void setUserInfo(ShareDO.ShareUserInfo shareUserInfo) {
            this.userInfo = shareUserInfo;
            if (shareUserInfo != null && shareUserInfo.utInfo != null) {
                utId = shareUserInfo.utInfo.id;
                utFrom = shareUserInfo.utInfo.from;
            }
        }

        @Override
        public void onShare(int type) {
            // invokeType is pushed into ShareJump before branching, so it is set for panel
            // switches too.
            ShareJump.setInvokeType(String.valueOf(invokeType));
            if (type == 12 || type == 102 || type == 104) {
                switchListener.onSwitch("poster");
            } else if (type == 101) {
                switchListener.onSwitch("share");
            } else {
                // Only textPanel.text is shared; userInfo plays no part here beyond supplying
                // utFrom and utId.
                ShareJump.share(context, textPanel.text, type, utFrom, utId, panelType, getExtensionInfo());
            }
        }
    }
}
