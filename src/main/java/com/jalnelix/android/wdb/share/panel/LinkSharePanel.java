/*
 * Shows a share panel for one link and carries out the share the user picks. The constructor may
 * fire a share at once from the bean's direct scene, then builds a NewShareDialog from factory
 * items and binds a ShareActionListener to both item taps and conversation taps. That listener
 * routes a share type to a panel switch, a navigation, a broadcast or ShareJump.share, and routes
 * a conversation to a ChatDialog or a group-space route. Title and body come from the LinkPanel,
 * userInfo.from and per-type swap rules, and the swap state is kept on the panel so listeners
 * sharing one LinkPanel agree.
 */
package com.jalnelix.android.wdb.share.panel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.common.CardMsgContent;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.share.ChatClickListener;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.util.ShareItemFactory;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.jalnelix.android.wdb.share.view.ChatDialog;
import com.jalnelix.android.wdb.share.view.NewShareDialog;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import melrelor.feature.FeatureToggle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkSharePanel extends SharePanel {
    /**
     * Stays null when ShareItemFactory returns no items; its sendMsg flag decides which dismiss
     * path the dismiss listener takes.
     */
    private NewShareDialog shareDialog;
    /**
     * Read only by trackExposure, and assigned at the very end of the constructor.
     */
    private ShareLinkPanelBean linkBean;
    /**
     * Set by tryDirectShare, which runs first in the constructor and stores it before any of its
     * own early returns.
     */
    private Context context;
    /**
     * True while linkPanel's title and content are swapped. It is held on the panel because
     * applyExchangeTitle mutates a shared LinkPanel, so every listener must see the same state.
     */
    private boolean titleExchanged;

    /**
     * Delegates with a null ShareDO, so no extension info, header info or user info is used.
     */
    public LinkSharePanel(Context context, ShareLinkPanelBean linkPanelBean) {
        this(context, linkPanelBean, null);
    }

    /**
     * Order matters. Extension info is set first, then tryDirectShare runs and stores context.
     * Extension info must be set before setupShareDialog, because applyShareItemExtras reads it.
     * linkBean is assigned last, so it is still null while these helpers run. A direct share runs
     * after setExtensionInfo, so listener code reading getExtensionInfo() during it sees
     * shareDO.extensionInfo. The dialog is still built after a direct share; autoShare is what
     * marks that path.
     */
    public LinkSharePanel(Context context, ShareLinkPanelBean linkPanelBean,
                          ShareDO shareDO) {
        ShareDO.ShareUserInfo userInfo = shareDO != null ? shareDO.userInfo : null;
        setExtensionInfo(shareDO != null ? shareDO.extensionInfo : null);
        // autoShare is set only when directScene held one numeric share type and onShare returned
        // without throwing.
        if (tryDirectShare(context, linkPanelBean, userInfo)) {
            autoShare = true;
        }
        setupShareDialog(context, shareDO != null ? shareDO.headerInfo : null, linkPanelBean);
        bindDialogListeners(context, linkPanelBean, userInfo);
        linkBean = linkPanelBean;
    }

    /**
     * Fires one share at construction when content.directScene is a single numeric share type.
     * Example: "5" calls onShare(5) and returns true. "1_15" splits into two parts and returns
     * false. "abc" makes Integer.valueOf throw, which is caught and returns false. An exception
     * thrown from inside onShare is caught the same way and also yields false.
     */
    private boolean tryDirectShare(Context context, ShareLinkPanelBean panelBean,
                                   ShareDO.ShareUserInfo userInfo) {
        this.context = context;
        if (panelBean == null || panelBean.content == null) {
            return false;
        }
        String directScene = panelBean.content.directScene;
        if (TextUtils.isEmpty(directScene)) {
            return false;
        }
        String[] parts = directScene.split("_");
        if (parts.length > 1) {
            return false;
        }
        try {
            int shareType = Integer.valueOf(parts[0]);
            // This listener is separate from the dialog's listener but wraps the same LinkPanel,
            // so a title swap it makes carries over to later taps.
            ShareActionListener listener = new ShareActionListener(context, panelBean.content);
            listener.setUserInfo(userInfo);
            listener.onShare(shareType);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * panelType is set before the null check. When the factory returns no items, shareDialog stays
     * null, and bindDialogListeners does nothing. show(), dismiss() and isShowing() skip a null
     * shareDialog.
     */
    private void setupShareDialog(Context context, ShareDO.ShareHeaderBean headerInfo,
                                  ShareLinkPanelBean panelBean) {
        // panelBean must be non-null here; unlike tryDirectShare, this method reads it without a
        // check.
        panelType = panelBean.panelType;
        ShareDialog.ShareItem[] shareItems =
                ShareItemFactory.createShareItems(panelBean, true);
        if (shareItems == null) {
            return;
        }
        // Runs before the dialog is built so that the type-15 items already carry their extension
        // map when NewShareDialog receives them.
        applyShareItemExtras(shareItems);
        shareDialog = new NewShareDialog(context, shareItems, null, 4);
    }

    /**
     * Gives each item of share type 15 a new extension map: {"spaceGroup": "1"} when the extension
     * info has a spaceGroup key, even one mapped to null, and an empty map otherwise. Items of
     * other types keep whatever extension the factory set.
     */
    private void applyShareItemExtras(ShareDialog.ShareItem[] items) {
        for (ShareDialog.ShareItem item : items) {
            if (item.shareType == 15) {
                if (getExtensionInfo() != null && getExtensionInfo().containsKey("spaceGroup")) {
                    item.extension = new HashMap<>(1);
                    item.extension.put("spaceGroup", "1");
                } else {
                    item.extension = new HashMap<>();
                }
            }
        }
    }

    /**
     * Wires one ShareActionListener as both the share-item listener and the chat listener, so item
     * taps and conversation taps share its user info and tracking ids.
     */
    private void bindDialogListeners(Context context, ShareLinkPanelBean panelBean,
                                     ShareDO.ShareUserInfo userInfo) {
        NewShareDialog dialog = shareDialog;
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog's sendMsg flag selects the send-message path; otherwise the switch
                // listener is told the panel closed.
                if (shareDialog.sendMsg) {
                    onSendMsgDismiss();
                } else {
                    switchListener.onPanelDismiss();
                }
            }
        });
        ShareActionListener listener = new ShareActionListener(context, panelBean.content);
        listener.setUserInfo(userInfo);
        shareDialog.setListener(listener);
        shareDialog.setChatListener(listener);
    }

    private void onSendMsgDismiss() {
    }

    @Override
    public void show() {
        super.show();
        if (shareDialog != null) {
            shareDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return shareDialog != null && shareDialog.isShowing();
    }

    /**
     * Picks share text by share type and scene type (from resolveSceneType: 2 item, 3 shop, 5
     * otherwise). Type 2: scene 2 gives a fixed prefix plus contentText, scene 3 gives
     * "【title】contentText", and scenes 4, 5 or null give title. Types 5 and 19: null gives
     * contentText, and 3 or 4 give the bracketed form. Type 6: scene 2 gives contentText, while
     * null, 3 or 5 give title.
     */
    private String buildShareText(String contentText, String title, int shareType, Integer sceneType) {
        if (shareType == 2) {
            if (sceneType == null) {
                return title;
            }
            if (sceneType.intValue() == 2) {
                return "这个宝贝不错：" + contentText;
            }
            if (sceneType.intValue() == 3) {
                return "【" + title + "】" + contentText;
            }
            if (sceneType.intValue() == 4) {
                return title;
            }
            if (sceneType.intValue() == 5) {
                return title;
            }
        } else if (shareType == 5 || shareType == 19) {
            if (sceneType == null) {
                return contentText;
            }
            if (sceneType.intValue() == 3
                    || sceneType.intValue() == 4) {
                return "【" + title + "】" + contentText;
            }
        } else if (shareType == 6) {
            if (sceneType == null) {
                return title;
            }
            if (sceneType.intValue() == 2) {
                return contentText;
            }
            if (sceneType.intValue() == 3) {
                return title;
            }
            if (sceneType.intValue() == 5) {
                return title;
            }
        }
        // Fallback for every type and scene not matched above: scene 3 gives the title, anything
        // else the content. Example: type 5 with scene 2 returns contentText.
        if (sceneType != null && sceneType.intValue() == 3) {
            return title;
        }
        return contentText;
    }

    /**
     * Used for the content of share type 1. Scene 2 (item) gives the title, scene 3 (shop) a fixed
     * text, and null or any other scene the default, which callers pass as linkPanel.content.
     */
    private String buildShopText(String title, String defaultText, Integer sceneType) {
        if (sceneType == null) {
            return defaultText;
        }
        if (sceneType.intValue() == 2) {
            return title;
        } else if (sceneType.intValue() == 3) {
            return "这家店不错，进来看看吧";
        } else {
            return defaultText;
        }
    }

    /**
     * Maps userInfo.from to a scene type: "shop" is 3, "item" is 2, and "profile", null or any
     * other value is 5, so the result is never null.
     */
    private Integer resolveSceneType(String from) {
        Integer sceneType = 5;
        if ("shop".equals(from)) {
            sceneType = 3;
        } else if ("item".equals(from)) {
            sceneType = 2;
        } else if ("profile".equals(from)) {
            sceneType = 5;
        }
        return sceneType;
    }

    /**
     * Sends a card message to one contact through IMHelper. The callback overrides only forward to
     * the default handlers, so success and error handling are whatever that default callback does.
     */
    private void sendCardMessage(IMContact toContact, String title, String subtitle, String coverUrl, String url) {
        IMMessage message = IMMessage.createSendMessage(8);
        message.mChatType = 0;
        message.mToContact = toContact;
        CardMsgContent.CardBean card = new CardMsgContent.CardBean();
        card.cardType = 14;
        card.msgTitle = title;
        card.msgSub = subtitle;
        card.msgIcon = coverUrl;
        card.jumpUrl = url;
        message.mMsgContent = new CardMsgContent(card);
        IMHelper.getInstance().sendMessage(message, new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
            }

            @Override
            public void onError(int code, String errorMsg) {
                super.onError(code, errorMsg);
            }
        });
    }

    /**
     * Reports panelType as sceneType and content.scene as scene, so linkBean and its content must
     * be non-null. A JSONException from put is rethrown unchecked.
     */
    @Override
    public void trackExposure() {
        try {
            JSONObject params = new JSONObject();
            params.put("sceneType", String.valueOf(this.linkBean.panelType));
            params.put("scene", this.linkBean.content.scene);
            WDUT.trackExposure(params, WDUT.getCurPage(), ShareUtil2.EVENT_SHARE_EXPOSURE);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setUrl(String url) {
    }

    @Override
    public void setPassPhrase(String passPhrase) {
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getPassPhrase() {
        return null;
    }

    @Override
    public String getType() {
        return "share";
    }

    /**
     * Handles a share type picked on the panel and a conversation picked for chat.
     * applyExchangeTitle mutates linkPanel, setting title/content to the order the share type asks for.
     */
    public class ShareActionListener implements ShareDialog.OnShareListener, ChatClickListener {
        /**
         * Package-visible because the send-result runnables read it through their callback to show
         * their toast.
         */
        Context context;
        private ShareLinkPanelBean.LinkPanel linkPanel;
        private ShareDO.ShareUserInfo userInfo;
        /**
         * Both tracking ids default to empty strings and are replaced only by setUserInfo; they
         * are passed to ShareJump.share.
         */
        private String utId = "";
        private String utFrom = "";

        /**
         * Dispatches on share type: 12, 102 and 104 switch to the poster panel, 103 to the text
         * panel, and 18 to the password panel. 105 navigates to the skipPopular jump URL. Any type
         * above 105 is broadcast and then finishes the activity. Every other type goes to
         * ShareJump.share with the title and content swapped as needed. Mini-program settings are
         * pushed to ShareJump first on every path.
         */
        @Override
        public void onShare(int shareType) {
            applyMiniProgramSettings();
            if (shareType == 12
                    || shareType == 102
                    || shareType == 104) {
                switchListener.onSwitch("poster");
                Map<String, Object> params = new NullMap<>();
                params.put(ShareUtil2.KEY_SOURCE, ShareUtil2.SOURCE_SHARE_PANEL);
                params.put(ShareUtil2.KEY_CHANNEL, "poster");
                // The reported index is panelType minus one, so panelType 1 reports 0.
                params.put(ShareUtil2.KEY_PANEL_INDEX, panelType - 1);
                params.put(ShareUtil2.KEY_SHARE_TYPE, shareType);
                if (!TextUtils.isEmpty(linkPanel.url)) {
                    params.put(ShareUtil2.KEY_URL, linkPanel.url);
                }
                params.put(ShareUtil2.KEY_PANEL_TYPE, panelType);
                WDUT.trackClickEvent(ShareUtil2.EVENT_SHARE_CLICK, params);
                // Written to a static field, so the status is process-wide and outlives this
                // panel.
                ShareUtil2.shareStatus = String.valueOf(0);
                return;
            }
            if (shareType == 103) {
                switchListener.onSwitch("text");
                Map<String, Object> params = new NullMap<>();
                params.put(ShareUtil2.KEY_SOURCE, ShareUtil2.SOURCE_SHARE_PANEL);
                params.put(ShareUtil2.KEY_SHARE_TYPE, shareType);
                params.put(ShareUtil2.KEY_PANEL_INDEX, panelType - 1);
                params.put(ShareUtil2.KEY_PANEL_TYPE, panelType);
                WDUT.trackClickEvent(ShareUtil2.EVENT_SHARE_CLICK, params);
                return;
            }
            if (shareType == 18) {
                switchListener.onSwitch("password");
                Map<String, Object> params = new NullMap<>();
                params.put(ShareUtil2.KEY_SOURCE, ShareUtil2.SOURCE_SHARE_PANEL);
                params.put(ShareUtil2.KEY_CHANNEL, "PassPhaseSharer");
                params.put(ShareUtil2.KEY_PANEL_INDEX, panelType - 1);
                params.put(ShareUtil2.KEY_SHARE_TYPE, shareType);
                if (!TextUtils.isEmpty(this.linkPanel.url)) {
                    params.put(ShareUtil2.KEY_URL, this.linkPanel.url);
                }
                params.put(ShareUtil2.KEY_PANEL_TYPE, panelType);
                WDUT.trackClickEvent(ShareUtil2.EVENT_SHARE_CLICK, params);
                ShareUtil2.shareStatus = String.valueOf(0);
            } else if (shareType == 105) {
                // Nothing happens, not even tracking, unless the extension info holds a non-null
                // skipPopular map.
                Map info = getExtensionInfo();
                if (info != null
                        && info.containsKey("skipPopular")
                        && ((Map) getExtensionInfo().get("skipPopular")) != null) {
                    Map skipInfo = (Map) getExtensionInfo().get("skipPopular");
                    String jumpUrl = (String) skipInfo.get("jumpUrl");
                    // The jump URL is percent-encoded so it travels as one url query parameter of
                    // the transparent web route.
                    String destination =
                            "weidianbuyer://wdb/transparent_web?url=" + Uri.encode(jumpUrl);
                    Nav.from(context).toUri(destination);

                    Map<String, Object> params = new NullMap<>();
                    params.put(ShareUtil2.KEY_SOURCE, ShareUtil2.SOURCE_SHARE_PANEL);
                    params.put(ShareUtil2.KEY_CHANNEL, "skipPopular");
                    params.put(ShareUtil2.KEY_PANEL_INDEX, panelType - 1);
                    params.put(ShareUtil2.KEY_SHARE_TYPE, shareType);
                    if (!TextUtils.isEmpty(this.linkPanel.url)) {
                        params.put(ShareUtil2.KEY_URL, jumpUrl);
                    }
                    params.put(ShareUtil2.KEY_PANEL_TYPE, panelType);
                    WDUT.trackClickEvent(ShareUtil2.EVENT_SHARE_CLICK, params);
                    ShareUtil2.shareStatus = String.valueOf(0);
                }
            } else if (shareType > 105) {
                Map<String, Object> params = new HashMap<>();
                params.put("pageKey", getShareText());
                params.put("shareType", String.valueOf(shareType));
                WDMessager.getInstance().post(
                        "WDBShareOnlyDisplayFunction", params);

                Map<String, Object> param = new NullMap<>();
                param.put(ShareUtil2.KEY_SOURCE, ShareUtil2.SOURCE_SHARE_PANEL);
                param.put(ShareUtil2.KEY_SHARE_TYPE, shareType);
                param.put(ShareUtil2.KEY_PANEL_INDEX, panelType - 1);
                param.put(ShareUtil2.KEY_PANEL_TYPE, panelType);
                WDUT.trackClickEvent(ShareUtil2.EVENT_SHARE_CLICK, param);
                ((Activity) context).finish();
            } else {
                // The swap must come first, because buildShareTitle and buildShareContent read
                // linkPanel's title and content in whatever order applyExchangeTitle left them.
                applyExchangeTitle(shareType);
                ShareJump.share(context, buildShareTitle(shareType),
                        buildShareContent(shareType), linkPanel.imageUrl,
                        linkPanel.url, shareType,
                        utFrom, null, utId, null, null, linkPanel.path, linkPanel.userName,
                        false, panelType, getExtensionInfo());
            }
        }

        /**
         * When the feature toggle is enabled, group chats of type 13 go to shareToSpaceGroup and
         * every other conversation goes to shareToChat. When it is off, one fixed participant id
         * is routed to the talk share screen, and every other conversation gets a ChatDialog built
         * with the share-type 15 title and content. The method returns quietly when the
         * conversation, its participant or the link panel is null.
         */
        @Override
        public void onChatClick(IMConversation conversation) {
            if (conversation == null || conversation.mParticipant == null || linkPanel == null) {
                return;
            }
            if (FeatureToggle.instance.isEnabled()) {
                if (isSpaceGroupChat(conversation)) {
                    shareToSpaceGroup(conversation);
                } else {
                    shareToChat(conversation);
                }
                return;
            }
            // This participant id skips the chat dialog. It navigates only when the extension info
            // has a non-null spaceGroup map, and it closes the panel either way.
            if (conversation.getParticipant().mId == 7070000000000000000L) {
                if (getExtensionInfo() != null && getExtensionInfo().containsKey("spaceGroup")) {
                    Uri.Builder builder = Uri.parse("weidianbuyer://wdb/talk_share")
                            .buildUpon();
                    Map data = (Map) getExtensionInfo().get("spaceGroup");
                    if (data != null) {
                        // A fastjson JSONObject is serialised with its own toJSONString and any
                        // other Map goes through JSON.toJSONString, so the query parameter is a
                        // JSON string in both cases.
                        builder.appendQueryParameter("spaceGroup", data instanceof com.alibaba.fastjson.JSONObject ? ((com.alibaba.fastjson.JSONObject) data).toJSONString() : JSON.toJSONString(data));
                        Nav.from(context).toUri(builder.build());
                    }
                }
                dismiss();
                switchListener.onPanelDismiss();
                return;
            }
            String from = userInfo != null
                    ? userInfo.from
                    : null;
            applyMiniProgramSettings();
            applyExchangeTitle(15);
            ChatDialog chatDialog = new ChatDialog(context);
            // The link sent is originalUrl when it is non-empty, and url otherwise.
            chatDialog.setData(
                    conversation.mChatType,
                    conversation.mParticipant,
                    buildShareTitle(15),
                    buildShareContent(15),
                    linkPanel.imageUrl,
                    TextUtils.isEmpty(linkPanel.originalUrl)
                            ? linkPanel.url
                            : linkPanel.originalUrl,
                    resolveSceneType(from)
            );
            chatDialog.show();
            // The panel-dismiss notice is posted to the main looper rather than run inline, so it
            // runs on a later turn of the loop, after the dialog's dismissal has returned.
            chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            switchListener.onPanelDismiss();
                        }
                    });
                }
            });
            // The callback receives this listener, the panel and the conversation so that its
            // result runnables can reach the context, the switch listener and the chat target.
            chatDialog.setCallback(new ShareChatSendCallback(ShareActionListener.this,
                    LinkSharePanel.this, conversation));

            Map<String, Object> evt = new NullMap<>();
            evt.put(ShareUtil2.KEY_SOURCE, ShareUtil2.SOURCE_SHARE_PANEL);
            evt.put(ShareUtil2.KEY_CHANNEL, ShareUtil2.CHANNEL_CHAT);
            evt.put(ShareUtil2.KEY_PANEL_INDEX, panelType - 1);
            if (!TextUtils.isEmpty(linkPanel.url)) {
                evt.put(ShareUtil2.KEY_URL, linkPanel.url);
            }
            evt.put(ShareUtil2.KEY_PANEL_TYPE, panelType);
            WDUT.trackClickEvent(ShareUtil2.EVENT_SHARE_CLICK, evt);
            ShareUtil2.shareStatus = String.valueOf(0);
        }

        /**
         * Pushes this link's mini-program type and the panel's invokeType into ShareJump's static
         * setters, so the share or chat that follows sees the current panel's values.
         */
        private void applyMiniProgramSettings() {
            ShareJump.setMiniProgramType(linkPanel.miniProgramType);
            ShareJump.setInvokeType(String.valueOf(invokeType));
        }

        /**
         * exchangeTitleAndContentForScene is a "_"-separated list of share types. With "1_15",
         * shareType 15 swaps linkPanel's title and content. The swap mutates linkPanel and is
         * tracked, so a second call for the same type keeps it; "15_15" cancels out. A non-numeric entry makes
         * parseInt throw. The video flag is only ever set true here.
         */
        private void applyExchangeTitle(int shareType) {
            if (!TextUtils.isEmpty(linkPanel.videoUrl)) {
                ShareJump.setVideo(true);
            }
            if (userInfo != null
                    && !TextUtils.isEmpty(userInfo.exchangeTitleAndContentForScene)) {
                String[] scenes = userInfo.exchangeTitleAndContentForScene.split("_");
                boolean exchange = false;
                for (String scene : scenes) {
                    if (shareType == Integer.parseInt(scene)) {
                        exchange = !exchange;
                    }
                }
                // The swap happens only when the wanted state differs from the current one.
                // Example: with "15" set, the first type-15 call swaps and sets titleExchanged to
                // true. A later type-1 call wants false and swaps the two back.
                if (exchange != titleExchanged) {
                    String tmp = linkPanel.title;
                    linkPanel.title = linkPanel.content;
                    linkPanel.content = tmp;
                    titleExchanged = exchange;
                }
            }
        }

        /**
         * For type 1, a scene of 5 returns the title; otherwise the buildShareText result is
         * returned, or the title if that result is empty. Example: from "item" gives scene 2,
         * buildShareText falls back to contentText, and so the title becomes linkPanel.content.
         * Type 15 with a non-empty wdFriendSubTitle returns wdFriendTitle, because the check is on
         * the subtitle rather than on the title returned. Every other type returns
         * linkPanel.title.
         */
        private String buildShareTitle(int shareType) {
            String from = userInfo != null
                    ? userInfo.from
                    : null;
            String title = linkPanel.title;
            String scenePrefix = LinkSharePanel.this.buildShareText(
                    linkPanel.content, linkPanel.title, shareType,
                    LinkSharePanel.this.resolveSceneType(from));
            if (shareType == 1) {
                Integer sceneType = LinkSharePanel.this.resolveSceneType(from);
                if (sceneType == null) {
                    return title;
                }
                if (sceneType.intValue() == 5) {
                    return linkPanel.title;
                }
                return !TextUtils.isEmpty(scenePrefix) ? scenePrefix : title;
            } else if (shareType == 15
                    && userInfo != null
                    && !TextUtils.isEmpty(userInfo.wdFriendSubTitle)) {
                return userInfo.wdFriendTitle;
            } else {
                return title;
            }
        }

        /**
         * Starts from buildShareText. Type 1 replaces the result with buildShopText, and type 15
         * with a non-empty wdFriendSubTitle replaces it with that subtitle. Example: type 1 from
         * "item" gives scene 2, so the content is linkPanel.title, and the title and content trade
         * places relative to the link.
         */
        private String buildShareContent(int shareType) {
            String from = userInfo != null
                    ? userInfo.from
                    : null;
            String content = LinkSharePanel.this.buildShareText(
                    linkPanel.content, linkPanel.title, shareType,
                    LinkSharePanel.this.resolveSceneType(from));
            if (shareType == 1) {
                content = LinkSharePanel.this.buildShopText(
                        linkPanel.title, linkPanel.content,
                        LinkSharePanel.this.resolveSceneType(from));
            } else if (shareType == 15
                    && userInfo != null
                    && !TextUtils.isEmpty(userInfo.wdFriendSubTitle)) {
                content = userInfo.wdFriendSubTitle;
            }
            return content;
        }

        /**
         * Only a conversation that passes all three checks reaches shareToSpaceGroup; every other
         * conversation goes straight to shareToChat.
         */
        private boolean isSpaceGroupChat(IMConversation conversation) {
            if (conversation.mChatType != 1) {
                return false;
            }
            if (!(conversation.mParticipant instanceof IMChatGroupInfo)) {
                return false;
            }
            IMChatGroupInfo groupInfo = (IMChatGroupInfo) conversation.mParticipant;
            return groupInfo.groupType == 13;
        }

        /**
         * Reads the space group id from the groupId field of the group's JSON extension. A
         * missing, zero or negative id, or JSON that fails to parse, falls back to an ordinary
         * chat share. With an id, it navigates to the talk share dialog route carrying the
         * spaceGroup JSON, the space group id and the IM group id, then closes the panel. A null
         * spaceGroup value skips the navigation, but the panel still closes.
         */
        private void shareToSpaceGroup(IMConversation conversation) {
            if (getExtensionInfo() != null && getExtensionInfo().containsKey("spaceGroup")) {
                String spaceGroupId = null;
                String imGroupId = null;
                if (conversation.mParticipant instanceof IMChatGroupInfo) {
                    IMChatGroupInfo groupInfo = (IMChatGroupInfo) conversation.mParticipant;
                    imGroupId = String.valueOf(groupInfo.mId);
                    if (!TextUtils.isEmpty(groupInfo.mGroupExtension)) {
                        try {
                            JSONObject extension = new JSONObject(groupInfo.mGroupExtension);
                            long groupId = extension.optLong("groupId", 0);
                            if (groupId > 0) {
                                spaceGroupId = String.valueOf(groupId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (TextUtils.isEmpty(spaceGroupId)) {
                    shareToChat(conversation);
                    return;
                }
                Uri.Builder builder = Uri.parse("weidianbuyer://wdb/talk_share_dialog").buildUpon();
                Map data = (Map) getExtensionInfo().get("spaceGroup");
                if (data != null) {
                    builder.appendQueryParameter("spaceGroup", data instanceof com.alibaba.fastjson.JSONObject ? ((com.alibaba.fastjson.JSONObject) data).toJSONString() : JSON.toJSONString(data));
                    builder.appendQueryParameter("spaceGroupId", spaceGroupId);
                    builder.appendQueryParameter("imGroupId", imGroupId);
                    Nav.from(context).toUri(builder.build());
                }
                dismiss();
                switchListener.onPanelDismiss();
                return;
            }

            shareToChat(conversation);
        }

        /**
         * Follows the same chat-dialog flow as the toggle-off branch of onChatClick, except that
         * the result callback is ShareChatSendCallback2.
         */
        private void shareToChat(IMConversation conversation) {
            String from = userInfo != null
                    ? userInfo.from
                    : null;
            applyMiniProgramSettings();
            applyExchangeTitle(15);
            ChatDialog chatDialog = new ChatDialog(context);
            chatDialog.setData(
                    conversation.mChatType,
                    conversation.mParticipant,
                    buildShareTitle(15),
                    buildShareContent(15),
                    linkPanel.imageUrl,
                    TextUtils.isEmpty(linkPanel.originalUrl)
                            ? linkPanel.url
                            : linkPanel.originalUrl,
                    resolveSceneType(from)
            );
            chatDialog.show();
            chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            switchListener.onPanelDismiss();
                        }
                    });
                }
            });
            chatDialog.setCallback(new ShareChatSendCallback2(ShareActionListener.this,
                    LinkSharePanel.this, conversation));

            Map<String, Object> evt = new NullMap<>();
            evt.put(ShareUtil2.KEY_SOURCE, ShareUtil2.SOURCE_SHARE_PANEL);
            evt.put(ShareUtil2.KEY_CHANNEL, ShareUtil2.CHANNEL_CHAT);
            evt.put(ShareUtil2.KEY_PANEL_INDEX, panelType - 1);
            if (!TextUtils.isEmpty(linkPanel.url)) {
                evt.put(ShareUtil2.KEY_URL, linkPanel.url);
            }
            evt.put(ShareUtil2.KEY_PANEL_TYPE, panelType);
            WDUT.trackClickEvent(ShareUtil2.EVENT_SHARE_CLICK, evt);
            ShareUtil2.shareStatus = String.valueOf(0);
        }

        /**
         * linkPanel is held by reference, so the swaps made by applyExchangeTitle are seen by
         * every listener built on the same LinkPanel.
         */
        public ShareActionListener(Context context, ShareLinkPanelBean.LinkPanel linkPanel) {
            this.context = context;
            this.linkPanel = linkPanel;
        }

        /**
         * A null user info, or one without utInfo, leaves the tracking ids at their previous
         * values, which are empty strings by default.
         */
        public void setUserInfo(ShareDO.ShareUserInfo userInfo) {
            this.userInfo = userInfo;
            if (userInfo != null && userInfo.utInfo != null) {
                this.utId = userInfo.utInfo.id;
                this.utFrom = userInfo.utInfo.from;
            }
        }
    }
}
