/*
 * Serializable page configuration that pairs a page with a list of Action entries and a version
 * string. Each Action is a keyword-matched link with a time window, a show count, a touch rule and
 * a unique code. getActionUrl walks the action list in order to pick a link for a keyword.
 * isVersionValid checks the version segment by segment against the fixed ceiling "0.3.0". Both
 * toString methods only format fields for logging.
 */
package com.fenvolin.qualator.buyer.sybeza.data;

import android.text.TextUtils;

import com.facebook.common.internal.Objects;

import java.io.Serializable;
import java.util.List;

public class BuyerSybeZaConfig extends BaseSybeZaConfig implements Serializable {

    private String page;

    private List<Action> action;

    /**
     * One matchable link entry. startTime and endTime default to ANYTIME (-1) and touchType
     * defaults to TOUCH_TYPE_AUTO (2), while showTimes and uniqueCode start at 0.
     */
    public static class Action implements Serializable {

        /** 全天有效，针对startTime和endTime */
        public static final long ANYTIME = -1L;

        /** 无限制显示条数 */
        public static final int INF_SHOW_TIME = -1;

        /** 拦截 */
        public static final int TOUCH_TYPE_INTERCEPT = 0;

        /** 不拦截 */
        public static final int TOUCH_TYPE_UN_INTERCEPT = 1;

        /** 根据h5是否设置全屏拦截类型 */
        public static final int TOUCH_TYPE_AUTO = 2;

        /** 动态链接的匹配关键字 */
        private String keyword;

        /** 动态链接地址 */
        private String url;

        /** 开始生效时间，时间戳 */
        private long startTime = ANYTIME;

        /** 失效时间，时间戳 */
        private long endTime = ANYTIME;

        /** 展现次数 */
        private int showTimes;

        /** 动态链接唯一标识 */
        private long uniqueCode;

        /** 点击拦截规则 */
        private int touchType = TOUCH_TYPE_AUTO;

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

        /**
         * @return the touchType
         */
        public int getTouchType() {
            return touchType;
        }

        /**
         * @param touchType
         *            the touchType to set
         */
        public void setTouchType(int touchType) {
            this.touchType = touchType;
        }

        /**
         * 未设置时以 keyword 与 url 的哈希值作为唯一标识
         */
        public long getUniqueCode() {
            // The hash is cached on the first read. Later changes to keyword or url do not change
            // a cached code, and a hash that is itself 0 is recomputed on every call.
            if (uniqueCode == 0) {
                uniqueCode = hashCode();
            }
            return uniqueCode;
        }

        /**
         * @param uniqueCode
         *            the uniqueCode to set
         */
        public void setUniqueCode(long uniqueCode) {
            this.uniqueCode = uniqueCode;
        }

        @Override
        public int hashCode() {
            // The hash covers only keyword and url, so two entries with the same pair but
            // different times or show counts get the same default unique code.
            return Objects.hashCode(keyword, url);
        }

        @Override
        public String toString() {
            return "{" +
                    "keyword='" + keyword + '\'' +
                    ", url='" + url + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", showTimes=" + showTimes +
                    ", uniqueCode=" + uniqueCode +
                    ", touchType=" + touchType +
                    '}';
        }
    }

    public String getPage() {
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

    public String getActionUrl() {
        // Passing null asks for the entry whose keyword is empty.
        return getActionUrl(null);
    }

    public String getActionUrl(String keyword) {
        // The first entry in list order that matches wins. An empty keyword on both sides counts
        // as a match, so null and "" are interchangeable here; otherwise the keywords must be
        // equal. With entries [{keyword "", url A}, {keyword "sale", url B}], getActionUrl(null)
        // returns A and getActionUrl("sale") returns B. An unmatched keyword yields null.
        for (Action a : action) {
            if (TextUtils.isEmpty(a.getKeyword()) && TextUtils.isEmpty(keyword)) {
                return a.getUrl();
            } else if (Objects.equal(a.getKeyword(), keyword)) {
                return a.getUrl();
            }
        }
        return null;
    }

    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isVersionValid() {
        // 版本为空的话默认是0.0.0
        if (TextUtils.isEmpty(version)) {
            return true;
        }

        // 逐字符解析数字段，遇到 . 或结尾时与 "0.3.0" 的对应段比较，
        // 任一段大于对应段或出现其他字符则认为无效

        int v1 = 0, v2 = 0;
        // v1 accumulates the current digit run of version and v2 the matching run of "0.3.0". j
        // keeps its place in "0.3.0" across segments.
        int i = 0;
        int j = 0;
        while (i <= version.length()) {
            // Index length reads as the sentinel 0, so the loop runs once past the last character
            // and still compares the final segment.
            char r = (i == version.length() ? 0 : version.charAt(i));
            if (r < '0' || r > '9') {
                if (r != '.' && r != 0) {
                    return false;
                }
                v2 = 0;
                // Reads the next digit run of "0.3.0". On a separator or at the end, j is advanced
                // past it before breaking. Once that string is used up this loop no longer runs,
                // so any extra version segments compare against 0.
                for (; j <= "0.3.0".length(); j++) {
                    char t = (j == "0.3.0".length() ? 0 : "0.3.0".charAt(j));
                    if (t < '0' || t > '9') {
                        j++;
                        break;
                    }
                    v2 = v2 * 10 + (t - '0');
                }
                // Each segment is compared on its own, not the version as a whole. "0.3.0" passes,
                // "0.4.0" fails at 4 > 3, and "0.2.1" fails at 1 > 0.
                if (v1 > v2) return false;
                v1 = 0;
            } else {
                v1 = v1 * 10 + (r - '0');
            }
            ++i;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder actionStr = new StringBuilder();
        actionStr.append("[");
        // A null action list prints as "[]". Each entry is wrapped in an extra pair of braces and
        // followed by a comma.
        for (int i = 0; getAction() != null && i < getAction().size(); i++) {
            actionStr.append("{").append(getAction().get(i).toString()).append("},");
        }
        actionStr.append("]");
        return "{" +
                "page='" + page + '\'' +
                ", action=" + actionStr.toString() +
                ", version='" + version + '\'' +
                '}';
    }
}
