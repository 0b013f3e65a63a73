package com.jalnelix.android.wdb.talk.ui.emoji;

import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.im.emoji.view.indicator.FaceIconIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns a FaceManager panel snapshot into what the emotion panel shows: one page and one tab
 * per face group, in snapshot order.
 */
public class EmojiPanelFactory {

    public static final EmojiPanelFactory INSTANCE = new EmojiPanelFactory();

    private EmojiPanelFactory() {
    }

    public PanelData buildPanelData(FaceManager.PanelSnapshot snapshot) {
        List<FaceGroup> groups = new ArrayList<>(snapshot.getGroups());
        List<FaceIconIndicator.IconBean> tabs = new ArrayList<>();
        for (FaceGroup group : groups) {
            FaceIconIndicator.IconBean icon = new FaceIconIndicator.IconBean();
            icon.isEmoji = group.isEmoji;
            icon.isCustomFace = group.isCustomFace;
            icon.emojiResourceId = group.emojiResourceId;
            icon.loadUrl = group.loadUrl;
            tabs.add(icon);
        }
        return new PanelData(snapshot.getScopeToken(), snapshot.getRevision(), groups, tabs);
    }

    /**
     * The group's rows in one list for the emoji grid. Delete markers are left out, since the
     * page has its own delete button.
     */
    public List<FaceItem> getGroupItems(FaceGroup faceGroup) {
        List<FaceItem> items = new ArrayList<>();
        for (List<FaceItem> row : faceGroup.mFaceItems) {
            for (FaceItem item : row) {
                if (!item.isDelEmojiTag) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public static class PanelData {
        private final String scopeToken;
        private final long revision;
        private final List<FaceGroup> groups;
        private final List<FaceIconIndicator.IconBean> tabs;

        PanelData(String scopeToken, long revision, List<FaceGroup> groups, List<FaceIconIndicator.IconBean> tabs) {
            this.scopeToken = scopeToken;
            this.revision = revision;
            this.groups = Collections.unmodifiableList(groups);
            this.tabs = Collections.unmodifiableList(tabs);
        }

        public String getScopeToken() {
            return scopeToken;
        }

        public long getRevision() {
            return revision;
        }

        public List<FaceGroup> getGroups() {
            return groups;
        }

        public List<FaceIconIndicator.IconBean> getTabs() {
            return tabs;
        }
    }
}
