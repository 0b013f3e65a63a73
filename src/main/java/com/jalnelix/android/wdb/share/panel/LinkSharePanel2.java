/*
 * Builds a link-share panel whose share items are parsed from the panel bean and shown in a
 * ShareDialog. Choosing an item calls LinkShareListener.onShare: types 12, 102 and 104 ask
 * switchListener for the poster panel, 103 asks for the text panel, and any other type goes to
 * ShareJump.share with a title and content picked from the share type and the user's scene. The
 * constructor that takes user info first tries a direct share from content.directScene and still
 * builds the dialog afterwards. When a header bean is given, the dialog's top area shows its image
 * and a description with a colored link title that opens headerBean.link.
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

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.util.SharePanelParser;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Link share panel backed by a ShareDialog. If the parser yields no items, dialog stays null;
 * show and dismiss then skip it and isShowing reports false.
 */
public class LinkSharePanel2 extends SharePanel {
    private ShareDialog dialog;

    public LinkSharePanel2(Context context, ShareLinkPanelBean panelBean) {
        this(context, panelBean, null);
    }

    /**
     * No user info is passed here, so no direct share is tried, utFrom and utId stay empty, and
     * the scene lookup in onShare always gets a null scene.
     */
    public LinkSharePanel2(Context context, ShareLinkPanelBean panelBean, ShareDO.ShareHeaderBean headerBean) {
        setupDialog(context, headerBean, panelBean);
        bindListener(context, panelBean, null);
    }

    public LinkSharePanel2(Context context, ShareLinkPanelBean panelBean, ShareDO.ShareHeaderBean headerBean, ShareDO.ShareUserInfo shareUserInfo) {
        // A direct share fires before the dialog exists; autoShare is set only when onShare ran
        // without throwing.
        if (tryDirectShare(context, panelBean, shareUserInfo)) {
            autoShare = true;
        }
        setupDialog(context, headerBean, panelBean);
        bindListener(context, panelBean, shareUserInfo);
    }

    private void setupDialog(Context context, final ShareDO.ShareHeaderBean headerBean, ShareLinkPanelBean panelBean) {
        panelType = panelBean.panelType;
        // A null result means no dialog is created, and bindListener then returns early because
        // dialog is null.
        ShareDialog.ShareItem[] items = SharePanelParser.getLinkShareItems(panelBean, false);
        if (items == null) {
            return;
        }
        dialog = new ShareDialog(context, items, null, 4);
        if (headerBean != null) {
            try {
                // Each view lookup below assumes the id exists in the dialog layout; a missing
                // view throws NullPointerException, which the catch swallows, leaving the header
                // partly set up while the dialog stays usable.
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
                        // Worked example: "A" + marker + "xB" splits to ["A","xB"] and becomes
                        // "A\nB". An empty piece from two markers in a row adds no newline.
                        // Trailing empty pieces are dropped by split, so "A" + marker yields just
                        // ["A"], fails the length check, and keeps the raw marker.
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
                    // The span starts one past desc to skip the joining space and ends exactly
                    // after linkTitle, so only the link title is colored; e.g. a 10-char desc and
                    // "ab" color indexes 11 to 13. It uses desc after the newline rewrite,
                    // matching the appended text.
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f2ab33")), desc.length() + 1, desc.length() + 1 + linkTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(spannable);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // headerBean is captured final, so the click opens the link held when
                            // the dialog was built.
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

    /**
     * directScene must be a single numeric token: "3" shares type 3 at once, "3_5" returns false
     * without sharing, and "abc" throws NumberFormatException, which is caught and returns false.
     * An exception from onShare itself also ends in false, so autoShare is not set.
     */
    private boolean tryDirectShare(Context context, ShareLinkPanelBean panelBean, ShareDO.ShareUserInfo shareUserInfo) {
        if (panelBean == null || panelBean.content == null) {
            return false;
        }
        String direct = panelBean.content.directScene;
        if (TextUtils.isEmpty(direct)) {
            return false;
        }
        String[] strings = direct.split("_");
        if (strings.length > 1) {
            return false;
        }
        try {
            int shareType = Integer.valueOf(strings[0]);
            // This listener is used only for the direct share; bindListener creates a separate one
            // for the dialog.
            LinkShareListener listener = new LinkShareListener(context, panelBean.content);
            listener.setUserInfo(shareUserInfo);
            listener.onShare(shareType);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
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
     * Wires dialog dismissal to the panel switcher and item clicks to a LinkShareListener;
     * switchListener is read when the dismiss happens, so it must be set by then.
     */
    private void bindListener(Context context, ShareLinkPanelBean panelBean, ShareDO.ShareUserInfo shareUserInfo) {
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switchListener.onPanelDismiss();
            }
        });
        LinkShareListener listener = new LinkShareListener(context, panelBean.content);
        listener.setUserInfo(shareUserInfo);
        dialog.setListener(listener);
    }

    @Override
    public String getType() {
        return "share";
    }

    @Override
    public void show() {
        // super.show() runs even when no dialog was built.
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
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void trackExposure() {
    }

    /**
     * Inner class, so it reads the panel's current panelType, invokeType, switchListener and
     * extension info at share time rather than copying them.
     */
    public class LinkShareListener implements ShareDialog.OnShareListener {
        private Context context;
        private ShareDO.ShareUserInfo userInfo;
        /**
         * Both stay empty strings unless setUserInfo gets user info with a non-null utInfo.
         */
        private String utFrom = "";
        private String utId = "";
        private ShareLinkPanelBean.LinkPanel linkPanel;

        public LinkShareListener(Context context, ShareLinkPanelBean.LinkPanel linkPanel) {
            this.context = context;
            this.linkPanel = linkPanel;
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
            // Both values are pushed into ShareJump before branching, so they are set even when
            // the call only switches panels.
            ShareJump.setMiniProgramType(linkPanel.miniProgramType);
            ShareJump.setInvokeType(String.valueOf(invokeType));
            String title;
            if (type == 12 || type == 102 || type == 104) {
                switchListener.onSwitch("poster");
            } else if (type == 103) {
                switchListener.onSwitch("text");
            } else {
                if (!TextUtils.isEmpty(linkPanel.videoUrl)) {
                    ShareJump.setVideo(true);
                }

                String scene = null;
                if (userInfo != null) {
                    scene = userInfo.from;
                }
                // Title and content are worked on as local copies; the chosen pair flows through
                // chooseTitle and chooseContent below.
                String panelTitle = linkPanel.title;
                String panelContent = linkPanel.content;
                // 按配置的场景交换标题和内容
                if (userInfo != null && !TextUtils.isEmpty(userInfo.exchangeTitleAndContentForScene)) {
                    // The swap changes only local copies, so linkPanel is left as it was. A type
                    // listed twice swaps back. A non-numeric entry makes parseInt throw here.
                    String[] scenes = userInfo.exchangeTitleAndContentForScene.split("_");
                    for (String s : scenes) {
                        if (type == Integer.parseInt(s)) {
                            String temp = panelTitle;
                            panelTitle = panelContent;
                            panelContent = temp;
                        }
                    }
                }
                title = panelTitle;
                // chooseTitle takes content first, then title, and its result is used as the share
                // content. Example: type 2 with scene "item" gives sceneType 2 and returns the
                // fixed prefix followed by panelContent.
                String content = chooseTitle(panelContent, panelTitle, type, getSceneType(scene));
                // Type 1 with scene "item": chooseTitle falls through and returns panelContent, so
                // title becomes panelContent and chooseContent makes content panelTitle, swapping
                // them. With scene "shop" the title stays panelTitle and the content becomes the
                // fixed shop text. With a null scene the title stays panelTitle and the content
                // stays panelContent.
                if (type == 1) {
                    Integer sceneType = getSceneType(scene);
                    if (sceneType != null) {
                        if (sceneType == 5) {
                            title = panelTitle;
                        } else if (!TextUtils.isEmpty(content)) {
                            title = content;
                        }
                    }
                    content = chooseContent(panelTitle, panelContent, getSceneType(scene));
                } else if (type == 15) {
                    // Type 15 takes both strings from user info as they are, even if null; without
                    // user info it keeps the chooseTitle result.
                    if (userInfo != null) {
                        title = userInfo.wdFriendTitle;
                        content = userInfo.wdFriendSubTitle;
                    }
                }
                ShareJump.share(context, title, content, linkPanel.imageUrl, linkPanel.url, type, utFrom, null, utId, null, null, linkPanel.path, linkPanel.userName, false, panelType, getExtensionInfo());
            }
        }
    }

    /**
     * Returns the share content for a share type and scene. A case not matched inside its type
     * block falls through to the shared fallback: scene 3 gives the title and anything else gives
     * the content. Example: type 5 with sceneType 2 returns linkPanelContent, and type 6 with
     * sceneType 3 returns linkPanelTitle.
     */
    private String chooseTitle(String linkPanelContent, String linkPanelTitle, int type, Integer sceneType) {
        if (type == 2) {
            if (sceneType == null) {
                return linkPanelTitle;
            }
            if (sceneType == 2) {
                return "这个宝贝不错：" + linkPanelContent;
            }
            if (sceneType == 3) {
                return "【" + linkPanelTitle + "】" + linkPanelContent;
            }
            if (sceneType == 4) {
                return linkPanelTitle;
            }
            if (sceneType == 5) {
                return linkPanelTitle;
            }
        } else if (type == 5) {
            if (sceneType == null) {
                return linkPanelContent;
            }
            if (sceneType == 3 || sceneType == 4) {
                return "【" + linkPanelTitle + "】" + linkPanelContent;
            }
        } else if (type == 6) {
            if (sceneType == null) {
                return linkPanelTitle;
            }
            if (sceneType == 2) {
                return linkPanelContent;
            }
            if (sceneType == 3) {
                return linkPanelTitle;
            }
            if (sceneType == 5) {
                return linkPanelTitle;
            }
        }

        if (sceneType != null && sceneType == 3) {
            return linkPanelTitle;
        }
        return linkPanelContent;
    }

    /**
     * Only scenes 2 and 3 change the content; a null scene or scene 5 returns the given content
     * unchanged.
     */
    private String chooseContent(String title, String content, Integer sceneType) {
        if (sceneType != null) {
            if (sceneType == 2) {
                content = title;
            } else if (sceneType == 3) {
                content = "这家店不错，进来看看吧";
            }
        }

        return content;
    }

    /**
     * Maps "shop" to 3, "item" to 2 and "profile" to 5; any other string, or null, gives null.
     * Calling equals on the literal keeps a null scene from throwing.
     */
    private Integer getSceneType(String scene) {
        Integer sceneType = null;
        if ("shop".equals(scene)) {
            sceneType = 3;
        } else if ("item".equals(scene)) {
            sceneType = 2;
        } else if ("profile".equals(scene)) {
            sceneType = 5;
        }
        return sceneType;
    }

}
