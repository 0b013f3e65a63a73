/*
 * Models a per-page configuration as a page name, an optional minimum version and a list of Action
 * entries, parsed into this bean through its getters and setters. Each Action describes one piece
 * of overlay content: a web url or a template image with jump link, a keyword, a time window, show
 * count, priority, touch behaviour and placement. getActionUrl picks an entry by keyword, and
 * isVersionValid gates the config against the running app version segment by segment. Actions sort
 * by priority through compareTo, and getUniqueCode lazily derives an id from keyword, url and
 * actId.
 */
package com.jalnelix.android.lib.sybeza.data;

import android.text.TextUtils;

import com.jalnelix.android.lib.sybeza.util.Objects;
import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.io.Serializable;
import java.util.List;

public class BuyerSybeZaConfig extends BaseSybeZaConfig implements Serializable {

    private String page;
    private List<Action> action;
    private String version;

    /**
     * Keeps only the text after the last dot and writes it back into the field, so
     * "com.x.HomeActivity" becomes "HomeActivity" on the first call and stays that way for later
     * calls.
     */
    public String getPage() {
        if (!TextUtils.isEmpty(page) && page.contains(".")) {
            String[] split = page.split("\\.");
            page = split[split.length - 1];
        }
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public List<Action> getAction() {
        return action;
    }

    public void setAction(List<Action> action) {
        this.action = action;
    }

    /**
     * Returns the url of the first action, in list order, whose keyword matches; null and empty
     * count as the same, so getActionUrl() matches an action with no keyword. For example, keyword
     * "shoe" skips an action keyed "" and returns the url of one keyed "shoe".
     */
    public String getActionUrl(String keyword) {
        for (Action act : action) {
            // The action is skipped only when the two keywords are not both empty and also not
            // equal.
            if (!(TextUtils.isEmpty(act.getKeyword()) && TextUtils.isEmpty(keyword))
                    && !Objects.equals(act.getKeyword(), keyword)) {
                continue;
            }
            return act.getUrl();
        }
        return null;
    }

    public String getActionUrl() {
        return getActionUrl(null);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isVersionValid() {
        if (TextUtils.isEmpty(version)) {
            return true;
        }

        char ch;
        int sum = 0;
        char appCh;
        int appSum = 0;
        int appWordStart = 0;
        int wordStart = 0;
        while (wordStart <= version.length()) {
            // A char value of 0 marks the end of the string, so the last segment is compared even
            // though no dot follows it.
            if (wordStart == version.length()) {
                ch = 0;
            } else {
                ch = version.charAt(wordStart);
            }
            if (ch >= '0' && ch <= '9') {
                sum = sum * 10 + (ch - '0');
                wordStart++;
                continue;
            } else if (ch != '.' && ch != 0) {
                return false;
            }
            // Reads the next app segment up to any non-digit character and steps past that
            // separator, leaving appWordStart at the start of the following segment.
            while (appWordStart <= AppUtil.getAppVersion().length()) {
                if (appWordStart == AppUtil.getAppVersion().length()) {
                    appCh = 0;
                } else {
                    appCh = AppUtil.getAppVersion().charAt(appWordStart);
                }
                if (appCh >= '0' && appCh <= '9') {
                    appSum = appSum * 10 + (appCh - '0');
                    appWordStart++;
                    continue;
                }

                appWordStart += 1;
                break;
            }
            if (sum > appSum) {
                return false;
            }
            // Both sums are reset so the next pair of segments starts from zero; an empty segment
            // such as in "5..2" compares as 0.
            appSum = 0;
            sum = 0;
            wordStart++;
        }
        return true;
    }

    /**
     * One overlay entry; startTime and endTime default to ANYTIME (-1), and touchType defaults to
     * TOUCH_TYPE_AUTO for entries that do not carry the field.
     */
    public static class Action implements Serializable, Comparable<Action> {
        public static final int DEFAULT_PRIORITY = 0;
        public static final int NORMAL_PRIORITY = 1;
        public static final int HIGH_PRIORITY = 2;
        public static final int INF_SHOW_TIME = -1;
        public static final long ANYTIME = -1L;

        public static final int TOUCH_TYPE_INTERCEPT = 0;   //拦截
        public static final int TOUCH_TYPE_UN_INTERCEPT = 1;//不拦截
        public static final int TOUCH_TYPE_AUTO = 2;        //无此字段时

        public static final String DYNAMIC_TYPE = "dynamic"; // 动点
        public static final String LOCATION_TYPE_TYPE = "center";  //默认活动展示位置 中心

        private String keyword;
        private String url;
        private long startTime = ANYTIME;
        private long endTime = ANYTIME;
        private int showTimes;
        private long actId;
        private long uniqueCode;
        private int priority = DEFAULT_PRIORITY;
        private String lastPage;// 记录上个页面
        private int touchType = TOUCH_TYPE_AUTO;//动点拦截属性
        private String locationType;

        private String img; //图片URL
        private long materialId;
        private String materialKey;

        private boolean templateNew; //是否使用新模版
        private String configPage;

        private String source;

        private String picJumpUrl;//使用模板时候的jump链接

        public String getPicJumpUrl() {
            return picJumpUrl;
        }

        public void setPicJumpUrl(String picJumpUrl) {
            this.picJumpUrl = picJumpUrl;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getShowTimes() {
            return showTimes;
        }

        public void setShowTimes(int showTimes) {
            this.showTimes = showTimes;
        }

        public long getActId() {
            return actId;
        }

        public void setActId(long actId) {
            this.actId = actId;
        }

        public String getLastPage() {
            return lastPage;
        }

        public void setLastPage(String lastPage) {
            this.lastPage = lastPage;
        }

        public int getTouchType() {
            return touchType;
        }

        public void setTouchType(int touchType) {
            this.touchType = touchType;
        }

        /**
         * Orders higher priority first: HIGH_PRIORITY (2) against NORMAL_PRIORITY (1) gives -1, so
         * an ascending sort puts the high entry ahead; equal priorities give 0.
         */
        @Override
        public int compareTo(Action other) {
            int res = 0;
            if (this.getPriority() < other.getPriority()) {
                res = 1;
            } else if (this.getPriority() > other.getPriority()) {
                res = -1;
            }
            return res;
        }

        /**
         * A stored value of 0 is replaced by hashCode() and cached; if that hash is itself 0, it
         * is recomputed on each call.
         */
        public long getUniqueCode() {
            if (uniqueCode == 0) {
                uniqueCode = hashCode();
            }
            return uniqueCode;
        }

        public void setUniqueCode(long uniqueCode) {
            this.uniqueCode = uniqueCode;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        /**
         * The hash depends only on keyword, url and actId, so two entries with the same three
         * values share a uniqueCode unless one was set explicitly.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(keyword, url, actId);
        }

        public String getLocationType() {
            return locationType;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public long getMaterialId() {
            return materialId;
        }

        public void setMaterialId(long materialId) {
            this.materialId = materialId;
        }

        public String getMaterialKey() {
            return materialKey;
        }

        public void setMaterialKey(String materialKey) {
            this.materialKey = materialKey;
        }

        public boolean isTemplateNew() {
            return templateNew;
        }

        public void setTemplateNew(boolean templateNew) {
            this.templateNew = templateNew;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getConfigPage() {
            return configPage;
        }

        public void setConfigPage(String configPage) {
            this.configPage = configPage;
        }

        @Override
        public String toString() {
            return "Action{" +
                    "keyword='" + keyword + '\'' +
                    ", url='" + url + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", showTimes=" + showTimes +
                    ", uniqueCode=" + uniqueCode +
                    ", priority=" + priority +
                    ", locationType=" + locationType +
                    ", touchType=" + touchType +
                    ", img=" + img +
                    ", materialId=" + materialId +
                    ", materialKey=" + materialKey +
                    ", templateNew=" + templateNew +
                    ", actId=" + actId +
                    ", source=" + source +
                    ", configPage=" + configPage +
                    '}';
        }
    }

    /**
     * Each action is wrapped in braces and followed by a comma, and a null list prints as "[]".
     * The page field is printed as stored, not through getPage, so it may still hold a dotted
     * name.
     */
    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("[");
        for (int i = 0; this.getAction() != null && i < this.getAction().size(); i++) {
            res.append("{");
            res.append(this.getAction().get(i).toString());
            res.append("},");
        }
        res.append("]");
        return "{" +
                "page='" + page + '\'' +
                ", action=" + res.toString() +
                ", version='" + version + '\'' +
                '}';
    }
}
