/*
 * Builds a bottom-anchored share sheet that shows a grid of ShareView buttons, one per ShareItem,
 * and reports the tapped share type to an OnShareListener. A static table maps each share type
 * constant to an icon and label. Which icons are used depends on ShareUtil2.currentAppKey at class
 * load. Constructors only store the title, items, listener and column cap, and onCreate builds the
 * views from them. A tap checks the network for non-local actions, calls the listener with the
 * item's type, then dismisses the dialog.
 */
package com.jalnelix.android.wdb.share.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.GridLayout;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Share type codes: each is used as a key into ITEMS, as the tag set on a button, and as the
     * value passed to OnShareListener.onShare, so codes must stay distinct or map entries
     * overwrite each other.
     */
    public static final int SHARE_TYPE_WEIXIN_FRIEND = 1;
    public static final int SHARE_TYPE_WEIXIN_FRIENDGROUP = 2;
    public static final int SHARE_TYPE_QQ = 3;
    public static final int SHARE_TYPE_QQ_ZONE = 4;
    public static final int SHARE_TYPE_SINA = 5;
    public static final int SHARE_TYPE_COPYURL = 6;

    public static final int SHARE_TYPE_ALBUMS = 7;
    @Deprecated
    public static final int SHARE_TYPE_MINI_PROGRAM = SHARE_TYPE_ALBUMS + 1;
    @Deprecated
    public static final int SHARE_TYPE_COPYURL_ADD_TITLE = 9;
    public static final int SHARE_TYPE_WEIXIN_FRIEND_IMAGE = 10;
    public static final int SHARE_TYPE_WEIXIN_FRIENDGROUP_IMAGE = 11;
    @Deprecated
    public static final int SHARE_TYPE_QR_CODE = 12;
    public static final int SHARE_TYPE_WEIXIN_FRIEND_VIDEO = 13;
    public static final int SHARE_TYPE_JALNELIX_FRIEND = 15;
    public static final int SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO = 17;
    public static final int SHARE_TYPE_SINA_PASSWORD = 19;
    public static final int SHARE_TYPE_FORWARD = 20;

    public static final int SHARE_TYPE_POSTER_FORWARD = 21;
    @Deprecated
    public static final int SHARE_TYPE_QQ_IMAGE = 1499;
    @Deprecated
    public static final int SHARE_TYPE_QQ_ZONE_IMAGE = 1599;
    public static final int SHARE_TYPE_CHAT = 1299;

    @Deprecated
    public static final int SHARE_TYPE_REPORT = 899;
    public static final int SHARE_TYPE_COPY_TEXT = 16;
    public static final int SHARE_TYPE_GROUP_QRCODE = 104;

    public static final int SHARE_TYPE_MORE = 101;
    public static final int SHARE_TYPE_POSTER = 102;
    public static final int SHARE_TYPE_TEXT = 103;
    public static final int SHARE_TYPE_SKIP_POPULAR = 105;
    public static final int REPORT = 106;
    public static final int GO_HOME = 107;
    public static final int DELETE = 108;
    public static final int USER_TOP = 109;
    public static final int CANCEL_USER_TOP = 110;
    public static final int CIRCLE_SQUARE = 111;
    public static final int QUIT_CIRCLE = 112;
    public static final int CIRCLE_SETTING = 113;
    public static final int LOTTERY_SETTING = 114;
    public static final int LINK_CHATGROUP = 115;
    public static final int MAGAZINE_ALL_ALBUMS = 116;
    public static final int WEI_KE_DUO = 117;
    public static final int OTHER_WEI_KE_DUO = 118;
    public static final int SHARE_TYPE_QUALATOR_PASSWORD = 18;


    /**
     * Column cap used by every constructor that doesn't take minCount explicitly.
     */
    private static final int DEFAULT_COUNT = 4;
    /**
     * Insertion-ordered table from share type to its display item, filled once when the class
     * loads and shared by all dialogs; getItems hands out this same map.
     */
    private static final Map<Integer, ShareItem> ITEMS = new LinkedHashMap<>();

    static {
        // The app key is read once, at class load, so changing it later doesn't change which icons
        // the table holds.
        if (ShareUtil2.currentAppKey.equals("wdbuyer")) {
            // Reloads the icon id array when it is missing or shorter than 10 entries, before
            // indices 2 to 15 are read from it below.
            if (ShareUtil2.shareDialogResources == null || ShareUtil2.shareDialogResources.length < 10) {
                ShareUtil2.shareDialogResources = ShareUtil2.loadResourceIds("shareDialogR");
            }
            ITEMS.put(SHARE_TYPE_SINA, new ShareItem(SHARE_TYPE_SINA, ShareUtil2.shareDialogResources[2], "微博"));
            ITEMS.put(SHARE_TYPE_SINA_PASSWORD, new ShareItem(SHARE_TYPE_SINA_PASSWORD, ShareUtil2.shareDialogResources[2], "微博"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND, ShareUtil2.shareDialogResources[3], "微信"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP, ShareUtil2.shareDialogResources[4], "朋友圈"));
            ITEMS.put(SHARE_TYPE_QQ, new ShareItem(SHARE_TYPE_QQ, ShareUtil2.shareDialogResources[5], "QQ"));
            ITEMS.put(SHARE_TYPE_QQ_ZONE, new ShareItem(SHARE_TYPE_QQ_ZONE, ShareUtil2.shareDialogResources[6], "QQ空间"));
            ITEMS.put(SHARE_TYPE_COPYURL, new ShareItem(SHARE_TYPE_COPYURL, ShareUtil2.shareDialogResources[7], "复制链接"));
            ITEMS.put(SHARE_TYPE_ALBUMS, new ShareItem(SHARE_TYPE_ALBUMS, ShareUtil2.shareDialogResources[8], "保存图片"));
            ITEMS.put(SHARE_TYPE_QR_CODE, new ShareItem(SHARE_TYPE_QR_CODE, ShareUtil2.shareDialogResources[9], "分享海报"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND_VIDEO, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND_VIDEO, ShareUtil2.shareDialogResources[10], "微信"));
            ITEMS.put(SHARE_TYPE_JALNELIX_FRIEND, new ShareItem(SHARE_TYPE_JALNELIX_FRIEND, ShareUtil2.shareDialogResources[11], "微店好友"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO, ShareUtil2.shareDialogResources[12], "朋友圈"));
            ITEMS.put(SHARE_TYPE_MORE, new ShareItem(SHARE_TYPE_MORE, ShareUtil2.shareDialogResources[13], "更多"));
            ITEMS.put(SHARE_TYPE_POSTER, new ShareItem(SHARE_TYPE_POSTER, ShareUtil2.shareDialogResources[9], "分享海报"));
            ITEMS.put(SHARE_TYPE_TEXT, new ShareItem(SHARE_TYPE_TEXT, ShareUtil2.shareDialogResources[13], "文本分享"));
            ITEMS.put(SHARE_TYPE_COPY_TEXT, new ShareItem(SHARE_TYPE_COPY_TEXT, ShareUtil2.shareDialogResources[7], "复制链接"));
            ITEMS.put(SHARE_TYPE_QUALATOR_PASSWORD, new ShareItem(SHARE_TYPE_QUALATOR_PASSWORD, ShareUtil2.shareDialogResources[14], "分享口令"));
            ITEMS.put(SHARE_TYPE_FORWARD, new ShareItem(SHARE_TYPE_FORWARD, ShareUtil2.shareDialogResources[15], "转发"));
            ITEMS.put(SHARE_TYPE_POSTER_FORWARD, new ShareItem(SHARE_TYPE_POSTER_FORWARD, ShareUtil2.shareDialogResources[15], "转发"));
            // From here the icon ids come from shareDialogNewResources, indices 16 to 30, not from
            // the array checked above.
            ITEMS.put(SHARE_TYPE_GROUP_QRCODE, new ShareItem(SHARE_TYPE_GROUP_QRCODE, ShareUtil2.shareDialogNewResources[16], "群二维码"));
            ITEMS.put(SHARE_TYPE_SKIP_POPULAR, new ShareItem(SHARE_TYPE_SKIP_POPULAR, ShareUtil2.shareDialogNewResources[17], "推广作品"));
            ITEMS.put(REPORT, new ShareItem(REPORT, ShareUtil2.shareDialogNewResources[18], "举报"));
            ITEMS.put(GO_HOME, new ShareItem(GO_HOME, ShareUtil2.shareDialogNewResources[19], "首页"));
            ITEMS.put(DELETE, new ShareItem(DELETE, ShareUtil2.shareDialogNewResources[20], "删除"));
            ITEMS.put(USER_TOP, new ShareItem(USER_TOP, ShareUtil2.shareDialogNewResources[21], "置顶"));
            ITEMS.put(CANCEL_USER_TOP, new ShareItem(CANCEL_USER_TOP, ShareUtil2.shareDialogNewResources[22], "取消置顶"));
            ITEMS.put(CIRCLE_SQUARE, new ShareItem(CIRCLE_SQUARE, ShareUtil2.shareDialogNewResources[23], "圈子广场"));
            ITEMS.put(QUIT_CIRCLE, new ShareItem(QUIT_CIRCLE, ShareUtil2.shareDialogNewResources[24], "退出圈子"));
            ITEMS.put(CIRCLE_SETTING, new ShareItem(CIRCLE_SETTING, ShareUtil2.shareDialogNewResources[25], "圈子设置"));
            ITEMS.put(LOTTERY_SETTING, new ShareItem(LOTTERY_SETTING, ShareUtil2.shareDialogNewResources[26], "抽奖设置"));
            ITEMS.put(LINK_CHATGROUP, new ShareItem(LINK_CHATGROUP, ShareUtil2.shareDialogNewResources[27], "关联群聊"));
            ITEMS.put(MAGAZINE_ALL_ALBUMS, new ShareItem(MAGAZINE_ALL_ALBUMS, ShareUtil2.shareDialogNewResources[28], "保存全部"));
            ITEMS.put(WEI_KE_DUO, new ShareItem(WEI_KE_DUO, ShareUtil2.shareDialogNewResources[29], "微客多"));
            ITEMS.put(OTHER_WEI_KE_DUO, new ShareItem(OTHER_WEI_KE_DUO, ShareUtil2.shareDialogNewResources[30], "帮Ta推广"));

        } else {
            // In this branch every icon is a drawable from this library's own resources. Several
            // types share one icon, for example both Weibo entries use wdb_share_ic_weibo.
            ITEMS.put(SHARE_TYPE_SINA, new ShareItem(SHARE_TYPE_SINA, R.drawable.wdb_share_ic_weibo, "微博"));
            ITEMS.put(SHARE_TYPE_SINA_PASSWORD, new ShareItem(SHARE_TYPE_SINA_PASSWORD, R.drawable.wdb_share_ic_weibo, "微博"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND, R.drawable.wdb_share_ic_wechat, "微信"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP, R.drawable.wdb_share_ic_wechat_friend, "朋友圈"));
            ITEMS.put(SHARE_TYPE_QQ, new ShareItem(SHARE_TYPE_QQ, R.drawable.wdb_share_ic_qq, "QQ"));
            ITEMS.put(SHARE_TYPE_QQ_ZONE, new ShareItem(SHARE_TYPE_QQ_ZONE, R.drawable.wdb_share_ic_qqzone, "QQ空间"));
            ITEMS.put(SHARE_TYPE_COPYURL, new ShareItem(SHARE_TYPE_COPYURL, R.drawable.wdb_share_ic_link, "复制链接"));
            ITEMS.put(SHARE_TYPE_ALBUMS, new ShareItem(SHARE_TYPE_ALBUMS, R.drawable.wdb_share_ic_save, "保存图片"));
            ITEMS.put(SHARE_TYPE_REPORT, new ShareItem(SHARE_TYPE_REPORT, R.drawable.wdb_share_ic_report, "举报"));

            ITEMS.put(SHARE_TYPE_COPYURL_ADD_TITLE, new ShareItem(SHARE_TYPE_COPYURL_ADD_TITLE,
                    R.drawable.wdb_share_icon_copyurl_add_title, "复制链接+标题"));
            ITEMS.put(SHARE_TYPE_QR_CODE, new ShareItem(SHARE_TYPE_QR_CODE, R.drawable.wdb_share_ic_save, "分享海报"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND_IMAGE, new ShareItem(
                    SHARE_TYPE_WEIXIN_FRIEND_IMAGE, R.drawable.wdb_share_ic_wechat, "微信"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP_IMAGE, new ShareItem(
                    SHARE_TYPE_WEIXIN_FRIENDGROUP_IMAGE, R.drawable.wdb_share_ic_wechat_friend, "朋友圈"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND_VIDEO, new ShareItem(
                    SHARE_TYPE_WEIXIN_FRIEND_VIDEO, R.drawable.wdb_share_ic_save, "微信视频"));
            ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO, new ShareItem(
                    SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO, R.drawable.wdb_share_ic_save, "朋友圈视频"));

            ITEMS.put(SHARE_TYPE_QQ_IMAGE, new ShareItem(SHARE_TYPE_QQ_IMAGE, R.drawable.wdb_share_ic_qq, "QQ图片"));
            ITEMS.put(SHARE_TYPE_QQ_ZONE_IMAGE, new ShareItem(SHARE_TYPE_QQ_ZONE_IMAGE, R.drawable.wdb_share_ic_qqzone, "QQ空间图片"));
        }
    }


    /**
     * Kept for the network check and toast in onClick.
     */
    private Context mContext;
    private GridLayout gridLayout;
    private ShareItem[] items;
    private String title;
    private Animation gridEnterAnim;
    /**
     * Protected so subclasses can read or replace it, and setListener swaps it after construction.
     * A null listener means taps only dismiss the dialog.
     */
    protected OnShareListener mListener;
    /**
     * 分享入口统一：跳转链接含 cps_share 时显示的入口
     */
    private LinearLayout cpsShareView;
    /**
     * 最多列数
     */
    private int minCount;

    public void setListener(OnShareListener listener) {
        this.mListener = listener;
    }

    /**
     * Default item set. getShareItem returns null for types missing from ITEMS, and initView skips
     * null items, so this grid can show fewer than six buttons.
     */
    public ShareDialog(Context context) {
        this(context, null, new ShareItem[]{
                getShareItem(SHARE_TYPE_WEIXIN_FRIEND),
                getShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP),
                getShareItem(SHARE_TYPE_SINA),
                getShareItem(SHARE_TYPE_QQ),
                getShareItem(SHARE_TYPE_QQ_ZONE),
                getShareItem(SHARE_TYPE_COPYURL_ADD_TITLE)
        }, null, null);
    }

    public ShareDialog(Context context, ShareItem[] shareItems) {
        this(context, null, shareItems, null, null);
    }

    /**
     * Same idea as the no-listener constructor but with a different default set ending in report.
     * Any entry ITEMS lacks is null and is skipped when the grid is built.
     */
    public ShareDialog(Context context, OnShareListener listener) {
        this(context, null,
                new ShareItem[]{
                        getShareItem(SHARE_TYPE_SINA),
                        getShareItem(SHARE_TYPE_WEIXIN_FRIEND),
                        getShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP),
                        getShareItem(SHARE_TYPE_COPYURL),
                        getShareItem(SHARE_TYPE_ALBUMS),
                        getShareItem(SHARE_TYPE_REPORT)
                },
                null, listener);
    }

    public ShareDialog(Context context, ShareItem[] shareItems,
                       OnShareListener listener) {
        this(context, null, shareItems, null, listener);
    }

    public ShareDialog(Context context, ShareItem[] shareItems, OnShareListener listener, int minCount) {
        this(context, null, shareItems, null, listener, minCount);
    }

    public ShareDialog(Context context, String title, ShareItem[] shareItems,
                       OnShareListener listener) {
        this(context, title, shareItems, null, listener);
    }

    /**
     * Routes to the full constructor with DEFAULT_COUNT as the column cap, so with six items the
     * grid gets 4 columns.
     */
    public ShareDialog(Context context, String title,
                       ShareItem[] shareItemsMain, ShareItem[] shareItemsMore,
                       OnShareListener listener) {
        this(context, title, shareItemsMain, null, listener, DEFAULT_COUNT);
    }

    /**
     * Applies the bottom-to-top dialog style and only stores the arguments. Views are built later,
     * in onCreate.
     */
    public ShareDialog(Context context, String title,
                       ShareItem[] shareItemsMain, ShareItem[] shareItemsMore,
                       OnShareListener listener, int minCount) {
        super(context, R.style.wdb_share_dialog_bottom2top);
        initDialog(context, title, shareItemsMain, shareItemsMore, listener, minCount);
    }

    /**
     * 分享入口统一 检测是否打开 cps
     */
    public void setJumpUrl(String url) {
        // Only shows the entry and never hides it again, so after initView hides it the entry
        // appears only once a URL containing cps_share is passed in.
        if (url.contains("cps_share")) {
            if (cpsShareView != null) {
                cpsShareView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initDialog(Context context, String title, ShareItem[] shareItemsMain,
                            ShareItem[] shareItemsMore, OnShareListener listener, int minCount) {
        this.mContext = context;
        this.mListener = listener;
        this.items = shareItemsMain;
        this.title = title;
        this.minCount = minCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views by id.
        setContentView(R.layout.wdb_share_dialog);
        initView();
    }

    private void initView() {
        // Allows both the back key and a touch outside the window to close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        /**
         * 分享入口统一 增加一个View 可被点击（跳转到）的 View
         */
        cpsShareView = findViewById(R.id.cps_share_view);
        // 先隐藏
        cpsShareView.setVisibility(View.GONE);
        findViewById(R.id.cps_share_link_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the cps link hands off to the WdShare singleton and leaves this dialog
                // open.
                WdShare.getInstance().topJumpHandler();
            }
        });


        // Pins the window to the bottom of the screen at full width. The attributes must be
        // written back for the change to take effect.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wl);
        // A zero resource id means no custom color is configured, so the white background is used
        // instead.
        if (ShareUtil2.getDialogColorRes() != 0) {
            getWindow().setBackgroundDrawableResource(ShareUtil2.getDialogColorRes());
        } else {
            getWindow().setBackgroundDrawableResource(R.color.wdb_share_white);
        }
        gridLayout = findViewById(R.id.gridLayout);

        View cancelView = findViewById(R.id.cancel_view);
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Broadcasts a cancel event before dismissing. A dismissal by back key or
                    // outside touch doesn't post this event.
                    WDMessager.getInstance().post("platform_share_cancel", Integer.MAX_VALUE);
                    dismiss();
                }
            });
        }

        TextView titleView = findViewById(R.id.dialog_title);
        // A null or empty title hides the title view, which is the case for every constructor that
        // passes a null title.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        // Counts only the non-null items, so missing map entries don't leave empty cells.
        int index = 0;
        if (items != null) {
            for (ShareItem shareItem : items) {
                if (shareItem != null) {
                    ShareView sv = new ShareView(getContext());
                    sv.setShareInfo(shareItem.iconResId, shareItem.name);
                    // The share type stored as the tag is what onClick reads back and passes to
                    // the listener.
                    sv.setTag(shareItem.shareType);
                    sv.setOnClickListener(this);
                    gridLayout.addView(sv);
                    index++;
                }
            }
        }

        // For example, 6 items with a cap of 4 gives 4 columns, and 3 items gives 3. With no items
        // the column count is 0.
        int count = Math.min(minCount, index);
        gridLayout.setColumns(count);

        // For the wdbuyer app only, the grid starts invisible and after 100 ms plays its entry
        // animation and becomes visible. Other apps show it at once.
        if (ShareUtil2.currentAppKey.equals("wdbuyer")) {
            gridEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wdb_share_sm_push_bottom_in_view);
            gridLayout.setVisibility(View.INVISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    gridLayout.startAnimation(gridEnterAnim);
                    gridLayout.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    /**
     * Returns null for any type not put into ITEMS, which depends on the app key at class load.
     */
    public static ShareItem getShareItem(int type) {
        return ITEMS.get(type);
    }

    /**
     * Returns the shared static map itself, so changes made by a caller affect every later lookup
     * and every dialog.
     */
    public static Map<Integer, ShareItem> getItems() {
        return ITEMS;
    }

    @Override
    public void onClick(View v) {
        // The tag always holds a boxed Integer, because initView tags every button with its
        // shareType.
        int tag = (Integer) v.getTag();
        // Saving an image and the two copy-link actions skip the network check. Any other type
        // with no network shows a toast and returns without calling the listener or dismissing.
        if (tag != SHARE_TYPE_ALBUMS && tag != SHARE_TYPE_COPYURL && tag != SHARE_TYPE_COPYURL_ADD_TITLE && !ShareUtil2.isNetworkAvailable(mContext)) {
            ShareUtil2.showToast(mContext, ShareUtil2.networkErrorTip, Toast.LENGTH_SHORT);
            return;
        }
        if (mListener != null) {
            mListener.onShare(tag);
        }
        // Dismisses after the listener call, whether or not a listener is set.
        dismiss();
    }

    public interface OnShareListener {
        void onShare(int tag);
    }

    /**
     * Serializable, so items can be put into Bundles or Intents. The extension map is never filled
     * by this class.
     */
    public static class ShareItem implements Serializable {
        public int shareType;
        public int iconResId;
        public String name;

        public HashMap<String, String> extension;

        public ShareItem(int shareType, int iconResId, String name) {
            this.shareType = shareType;
            this.iconResId = iconResId;
            this.name = name;
        }
    }
}
