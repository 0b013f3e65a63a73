/*
 * Holds one page's configuration as parsed from JSON: a page name, which is treated as a regex
 * when enableRegex is set, a version, and a list of actions. Each action pairs an optional keyword
 * with a URL, a time window, a show limit and a touch type. isVersionValid gates a whole entry
 * against the fixed SDK version. getActionUrl picks an action by keyword, and getActionId combines
 * the page with an action's hash to key its show counter.
 */
package com.jalnelix.android.lib.sybeza.delegate.config;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.facebook.common.internal.Objects;

import java.io.Serializable;
import java.util.List;

public class SybeZaConfigData implements Serializable {

    private String page;
    private List<Action> action;
    private String version;
    private boolean enableRegex;

    /**
     * Both accessors are mapped to the JSON property enableRegex.
     */
    @JSONField(name = "enableRegex")
    public boolean isEnableRegex() {
        return enableRegex;
    }

    @JSONField(name = "enableRegex")
    public void setEnableRegex(boolean enableRegex) {
        this.enableRegex = enableRegex;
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
        return getActionUrl(null);
    }

    /**
     * An action matches when its keyword equals the argument, with null and empty treated alike: a
     * null keyword matches an action whose keyword is "" or null. The first match in list order
     * wins, and null is returned when nothing matches.
     */
    public String getActionUrl(String keyword) {
        for (Action action : this.action) {
            if ((TextUtils.isEmpty(action.getKeyword()) && TextUtils.isEmpty(keyword)) ||

                    Objects.equal(action.getKeyword(), keyword)) {

                return action.getUrl();
            }
        }
        return null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Compares the config version segment by segment with the SDK version;
     * the config is valid if its version is not newer than the SDK version.
     */
    public boolean isVersionValid() {
        // A missing version accepts the entry.
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        String sdkversion = "0.3.0";
        int ver = 0;
        int sdkver = 0;
        int j = 0;
        // Digits of the config version build up ver. Each '.' or the end sentinel '\0' (at i ==
        // length) closes a segment, which is then compared with the next SDK segment. Any other
        // character rejects the config.
        for (int i = 0; i <= version.length(); i++) {
            char c = i == version.length() ? '\0' : version.charAt(i);
            if (c >= '0' && c <= '9') {
                ver = ver * 10 + (c - '0');
            } else if (c == '.' || c == '\0') {
                for (; j <= sdkversion.length(); j++) {
                    char sdkC = j == sdkversion.length() ? '\0' : sdkversion.charAt(j);
                    if (sdkC >= '0' && sdkC <= '9') {
                        sdkver = sdkver * 10 + (sdkC - '0');
                    } else {
                        // skip the separator of the SDK version
                        j++;
                        break;
                    }
                }

                // The first unequal segment decides: "0.2.9" returns true at 2 < 3, and "0.4"
                // returns false at 4 > 3. Equal segments reset both counters and move on to the
                // next one.
                if (ver > sdkver) {
                    return false;
                } else if (ver < sdkver) {
                    return true;
                } else {
                    ver = 0;
                    sdkver = 0;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Mixes the page with Action.hashCode, which covers keyword, url and the time window but not
     * showTimes or touchType. Changing the URL or window therefore yields a new id and a fresh
     * show counter, while changing only the limit keeps the old count.
     */
    public int getActionId(Action action) {
        return Objects.hashCode(page, action);
    }

    public static class Action implements Serializable {
        private String keyword;
        private String url;
        /**
         * A start of -1 (NO_TIME) lets any current time pass, and an end of -1 means the action
         * never expires.
         */
        private long startTime = -1;
        private long endTime = -1;
        /**
         * The delegate checks this limit only when it is above zero; zero or below leaves the
         * action unlimited.
         */
        private int showTimes;

        public static final long NO_TIME = -1;
        public static final int TOUCH_TYPE_INTERCEPT = 0;
        public static final int TOUCH_TYPE_UN_INTERCEPT = 1;
        public static final int TOUCH_TYPE_AUTO = 2;
        private int touchType = TOUCH_TYPE_INTERCEPT;

        public Action() {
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

        public int getTouchType() {
            return touchType;
        }

        public void setTouchType(int touchType) {
            this.touchType = touchType;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(keyword, url, startTime, endTime);
        }
    }
}
