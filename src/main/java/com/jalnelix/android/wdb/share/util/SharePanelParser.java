/*
 * Turns share configuration into dialog content. getPanels parses a ShareDO's panel JSON into
 * typed panel beans in display order, and the get...ShareItems methods turn one panel's
 * underscore-separated scene string into a ShareItem array. Each scene id is checked against the
 * panel's notSupport set, then toShareItems maps it to an entry from the old or new dialog's item
 * table, or to a registered third-party sharer. parseBean is the shared JSON step and returns null
 * instead of throwing.
 */
package com.jalnelix.android.wdb.share.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterDefault;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterTemplateOne;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterTemplateTwo;
import com.jalnelix.android.wdb.share.interfaces.Sharer;
import com.jalnelix.android.wdb.share.view.NewShareDialog;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.android.wdb.share.view.ShareDialog.ShareItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharePanelParser {

    /**
     * Returns null when either argument is null; beyond that check the context is not read. The
     * order flag goes straight to parsePanels.
     */
    public static List<SharePanelBean> getPanels(Context context, ShareDO shareDO, int linkAndPosterOrder) {
        if (shareDO == null || context == null) {
            return null;
        }
        List<SharePanelBean> data = parsePanels(shareDO.panelList, linkAndPosterOrder);

        return data;
    }

    /**
     * Requires a non-empty scene. Ids in the panel's notSupport set are dropped, and a non-blank
     * videoUrl makes toShareItems swap ids 1 and 2 for their video items.
     */
    public static ShareItem[] getLinkShareItems(ShareLinkPanelBean linkPanelBean, boolean newDialog) {
        if (linkPanelBean == null || linkPanelBean.content == null || TextUtils.isEmpty(linkPanelBean.content.scene)) {
            return null;
        }
        Set<Integer> notSupport = linkPanelBean.notSupport();

        String content = linkPanelBean.content.scene;
        // Scene "1_3_5" yields ids 1, 3 and 5 in that order, which becomes the button order; every
        // part must be an integer or Integer.valueOf throws.
        String[] contentScene = content.split("_");
        // Only a scene of bare underscores, such as "_", splits to an empty array; an empty string
        // would give one empty element, and that case is already rejected above.
        if (contentScene.length == 0) {
            contentScene = new String[]{"1", "2", "3", "4", "5", "6"};
        }
        List<Integer> dialogShowContent = new ArrayList<>();
        for (String c : contentScene) {
            if (!notSupport.contains(Integer.valueOf(c))) {
                dialogShowContent.add(Integer.valueOf(c));
            }
        }
        boolean hasVideo = hasVideo(linkPanelBean.content);
        return toShareItems(dialogShowContent, hasVideo, newDialog);
    }

    /**
     * Unlike the link panel, video never changes the mapping here, and the scene is split without
     * a null check, so it must be set.
     */
    public static ShareItem[] getPosterShareItems(SharePosterPanelBean posterPanelBean, boolean newDialog) {
        if (posterPanelBean == null || posterPanelBean.content == null) {
            return null;
        }
        Set<Integer> notSupport = posterPanelBean.notSupport();
        SharePosterPanelBean.PosterPanel content = posterPanelBean.content;

        String scene = content.scene;
        String[] contentScene = scene.split("_");
        if (contentScene.length == 0) {
            contentScene = new String[]{"1", "2", "7"};
        }
        List<Integer> dialogShowContent = new ArrayList<>();

        // Id 21 goes in before the scene ids, so the forward-poster item always comes first, and
        // it skips the notSupport check.
        if (content.forwardPoster) {
            dialogShowContent.add(21);
        }

        for (String c : contentScene) {
            if (!notSupport.contains(Integer.valueOf(c))) {
                dialogShowContent.add(Integer.valueOf(c));
            }
        }
        return toShareItems(dialogShowContent, false, newDialog);
    }

    public static ShareItem[] getTextShareItems(ShareTextPanelBean textPanelBean, boolean newDialog) {
        if (textPanelBean == null || textPanelBean.content == null) {
            return null;
        }
        Set<Integer> notSupport = textPanelBean.notSupport();
        ShareTextPanelBean.TextPanel content = textPanelBean.content;

        String[] contentScene;
        if (TextUtils.isEmpty(content.scene)) {
            contentScene = new String[]{"1", "2", "3", "5"};
        } else {
            String scene = content.scene;
            contentScene = scene.split("_");
        }

        // Catches a scene of only underscores, which passes the emptiness check above but splits
        // to nothing.
        if (contentScene.length == 0) {
            contentScene = new String[]{"1", "2", "3", "5"};
        }
        List<Integer> dialogShowContent = new ArrayList<>();
        for (String c : contentScene) {
            if (!newDialog) {//如果是新的分享框，之前配置的规则会失效
                if (!notSupport.contains(Integer.valueOf(c))) {
                    dialogShowContent.add(Integer.valueOf(c));
                }
            } else {
                dialogShowContent.add(Integer.valueOf(c));
            }
        }
        return toShareItems(dialogShowContent, false, newDialog);
    }

    /**
     * 判断视频链接是否不为空
     */
    private static boolean hasVideo(ShareLinkPanelBean.LinkPanel linkPanel) {
        if (linkPanel == null) {
            return false;
        }
        String videoUrl = linkPanel.videoUrl;
        // A whitespace-only URL such as "  " counts as no video.
        return videoUrl != null && !TextUtils.isEmpty(videoUrl.trim());
    }

    /**
     * Each panel object is parsed twice: first as SharePanelBean only to read panelType, then as
     * the concrete bean for that type. Types 2 and 104 share the poster group. Types 3 and 4 both
     * become ShareTextPanelBean but stay in separate groups, so every type-3 panel comes before
     * every type-4 panel. Unknown types are dropped, and input order is kept within each group.
     */
    private static List<SharePanelBean> parsePanels(JSONArray panelArray, int order) {
        if (panelArray == null || panelArray.size() == 0) {
            // Null or empty input gives null, not an empty list.
            return null;
        }
        List<ShareLinkPanelBean> linkList = new ArrayList<>();
        List<SharePosterPanelBean> posterList = new ArrayList<>();
        List<ShareTextPanelBean> byteList = new ArrayList<>();
        List<ShareTextPanelBean> otherList = new ArrayList<>();

        for (int i = 0; i < panelArray.size(); i++) {
            JSONObject object = panelArray.getJSONObject(i);
            if (object != null) {
                String panelStr = object.toJSONString();
                SharePanelBean panelBean = parseBean(panelStr, SharePanelBean.class);
                if (panelBean != null) {
                    int panelType = panelBean.panelType;
                    if (panelType == 1) {
                        linkList.add(parseBean(panelStr, ShareLinkPanelBean.class));
                    } else if (panelType == 2) {
                        posterList.add(parseBean(panelStr, SharePosterPanelBean.class));
                    } else if (panelType == 3) {
                        byteList.add(parseBean(panelStr, ShareTextPanelBean.class));
                    } else if (panelType == 4) {
                        otherList.add(parseBean(panelStr, ShareTextPanelBean.class));
                    } else if (panelType == 104) {
                        posterList.add(parseBean(panelStr, SharePosterPanelBean.class));
                    }
                }
            }
        }

        List<SharePanelBean> data = new ArrayList<>();
        // Order 1 puts poster panels ahead of link panels and any other value puts links first;
        // the two text groups always follow.
        if (order == 1) {
            data.addAll(posterList);
            data.addAll(linkList);
            data.addAll(byteList);
            data.addAll(otherList);
        } else {
            data.addAll(linkList);
            data.addAll(posterList);
            data.addAll(byteList);
            data.addAll(otherList);
        }


        return data;
    }

    /**
     * postType 0 maps to SharePosterDefault, 1 and 3 to SharePosterTemplateOne, and 2 to
     * SharePosterTemplateTwo. Entries that are not objects, fail the first parse or carry another
     * type are skipped. Null is returned only for null or empty input.
     */
    public static List<SharePosterBean> parsePosters(JSONArray postArray) {
        if (postArray == null || postArray.size() == 0) {
            return null;
        }
        List<SharePosterBean> list = new ArrayList<>();
        for (int i = 0; i < postArray.size(); i++) {
            JSONObject object = postArray.getJSONObject(i);
            if (object == null) {
                continue;
            }
            String posterStr = object.toJSONString();
            SharePosterBean posterBean = parseBean(posterStr, SharePosterBean.class);
            if (posterBean == null) {
                continue;
            }
            int postType = posterBean.postType;
            if (postType == 0) {
                list.add(parseBean(posterStr, SharePosterDefault.class));
            } else if (postType == 1 || postType == 3) {
                list.add(parseBean(posterStr, SharePosterTemplateOne.class));
            } else if (postType == 2) {
                list.add(parseBean(posterStr, SharePosterTemplateTwo.class));
            }
        }
        return list;
    }

    /**
     * Maps scene ids to dialog items in input order. Most ids look up the same key in the item
     * table. The exceptions are 1 and 2, which become 13 and 17 when hasVideo is set; 8, which
     * becomes 899; and 102, which shares item 12. Ids without a branch go to WdShare's third-party
     * sharers and are dropped if none is registered. An empty list returns null rather than an
     * empty array.
     */
    private static ShareDialog.ShareItem[] toShareItems(List<Integer> content, boolean hasVideo, boolean newDialog) {
        List<ShareItem> itemList = new ArrayList<>();
        if (content.size() == 0) {
            return null;
        }

        Map<Integer, ShareDialog.ShareItem> items;
        if (newDialog) {
            items = NewShareDialog.getItems();
        } else {
            items = ShareDialog.getItems();
        }

        for (int i = 0; i < content.size(); i++) {
            int id = content.get(i);
            // Example: ids [1, 3] with hasVideo true give items 13 and 3; with hasVideo false they
            // give 1 and 3.
            if (id == 1) {
                if (hasVideo) {
                    itemList.add(items.get(13));
                } else {
                    itemList.add(items.get(1));
                }
            } else if (id == 2) {
                if (hasVideo) {
                    itemList.add(items.get(17));
                } else {
                    itemList.add(items.get(2));
                }
            } else if (id == 3) {
                itemList.add(items.get(3));
            } else if (id == 4) {
                itemList.add(items.get(4));
            } else if (id == 5) {
                itemList.add(items.get(5));
            } else if (id == 6) {
                itemList.add(items.get(6));
            } else if (id == 7) {
                itemList.add(items.get(7));
            } else if (id == 8) {
                itemList.add(items.get(899));
            } else if (id == 9) {
                itemList.add(items.get(9));
            } else if (id == 10) {
                itemList.add(items.get(10));
            } else if (id == 11) {
                itemList.add(items.get(11));
            } else if (id == 12) {
                itemList.add(items.get(12));
            } else if (id == 15) {
                itemList.add(items.get(15));
            } else if (id == 18) {
                itemList.add(items.get(18));
            } else if (id == 19) {
                itemList.add(items.get(19));
            } else if (id == 20) {
                itemList.add(items.get(20));
            } else if (id == 21) {
                itemList.add(items.get(21));
            } else if (id == 101) {
                itemList.add(items.get(101));
            } else if (id == 102) {
                itemList.add(items.get(12));
            } else if (id == 103) {
                itemList.add(items.get(103));
            } else if (id == 16) {
                itemList.add(items.get(16));
            } else if (id == 104) {
                itemList.add(items.get(104));
            } else if (id == 105) {
                itemList.add(items.get(105));
            } else if (id == 106) {
                itemList.add(items.get(106));
            } else if (id == 107) {
                itemList.add(items.get(107));
            } else if (id == 108) {
                itemList.add(items.get(108));
            } else if (id == 109) {
                itemList.add(items.get(109));
            } else if (id == 110) {
                itemList.add(items.get(110));
            } else if (id == 111) {
                itemList.add(items.get(111));
            } else if (id == 112) {
                itemList.add(items.get(112));
            } else if (id == 113) {
                itemList.add(items.get(113));
            } else if (id == 114) {
                itemList.add(items.get(114));
            } else if (id == 115) {
                itemList.add(items.get(115));
            } else if (id == 116) {
                itemList.add(items.get(116));
            } else if (id == 117) {
                itemList.add(items.get(117));
            } else if (id == 118) {
                itemList.add(items.get(118));
            } else if (WdShare.getInstance().getThirdSharer(id) != null) {//三方分享
                Sharer thirdSharer = WdShare.getInstance().getThirdSharer(id);
                itemList.add(new ShareItem(thirdSharer.shareType(), thirdSharer.shareRes(),
                        thirdSharer.shareName()));
            }
        }
        return itemList.toArray(new ShareItem[itemList.size()]);
    }


    /**
     * Returns null for an empty string, a null class or any parse exception, so callers test for
     * null rather than catch.
     */
    public static final <T> T parseBean(final String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        T bean = null;
        try {
            bean = JSON.parseObject(json, clazz);
        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

}
