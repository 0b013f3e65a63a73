/*
 * Serializable event payload for label operations. It carries an int type code from the LABEL_
 * constants, an optional LabelBean list, a LabelRefresh with ids and the new label, and a LabelUT
 * of plain string fields. Every field is set through setters or direct assignment with no
 * validation, so type can hold any int, not just 0 to 5. Java serialization of an event succeeds
 * only if LabelBean and the list implementation in use are also Serializable.
 */
package com.jalnelix.expcommunity.model;

import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;

import java.io.Serializable;
import java.util.List;

/**
 * Describe：标签事件的数据结构
 */
public class LabelEvent implements Serializable {

    /**
     * 标签操作的类型
     */
    public static final int LABEL_DEFAULF = 0;//默认
    public static final int LABEL_REFRESH = 1;//刷新标签
    public static final int LABEL_DELETE = 2;//删除标签
    public static final int LABEL_ADD = 3;//添加标签
    public static final int LABEL_SORT = 4; //标签排序
    public static final int LABEL_CHECK_TOPIC_REFRESH = 5;//话题标签刷新

    private List<LabelBean> mLabelList;

    /**
     * Starts as LABEL_DEFAULF (0), so an event built without setType reads as the default kind.
     */
    private int type = LABEL_DEFAULF;
    /**
     * Package-private, so code in this package can read or replace it directly as well as through
     * the accessors.
     */
    LabelRefresh labelRefresh;
    LabelUT ut;

    public List<LabelBean> getmLabelList() {
        return mLabelList;
    }

    public void setmLabelList(List<LabelBean> mLabelList) {
        this.mLabelList = mLabelList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LabelRefresh getLabelRefresh() {
        return labelRefresh;
    }

    public void setLabelRefresh(LabelRefresh labelRefresh) {
        this.labelRefresh = labelRefresh;
    }

    public LabelUT getUt() {
        return ut;
    }

    public void setUt(LabelUT ut) {
        this.ut = ut;
    }

    /**
     * Public string fields with no accessors; each is null until assigned.
     */
    public static class LabelUT implements Serializable {
        public String topicId;

        public String tab;

        public String tagName;

        public String topicType;

        public String jing;

        public String groupId;

        public String valueUT;
    }

    public static class LabelRefresh implements Serializable {
        private long groupId;
        private long tagId;
        private long topicId;
        private LabelBean newLabel;
        /**
         * -1 is the value when setPositionTopic was never called, while the three ids start at 0.
         */
        private int positionTopic = -1;

        public int getPositionTopic() {
            return positionTopic;
        }

        public void setPositionTopic(int positionTopic) {
            this.positionTopic = positionTopic;
        }

        public LabelBean getNewLabel() {
            return newLabel;
        }

        public void setNewLabel(LabelBean newLabel) {
            this.newLabel = newLabel;
        }

        public long getTagId() {
            return tagId;
        }

        public void setTagId(long tagId) {
            this.tagId = tagId;
        }

        public long getTopicId() {
            return topicId;
        }

        public void setTopicId(long topicId) {
            this.topicId = topicId;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }
    }
}
