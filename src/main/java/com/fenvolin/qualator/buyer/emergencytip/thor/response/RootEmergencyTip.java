/*
 * Holds a parsed tips response: groups keyed by a space code, each listing tips with a title, a
 * redirect link and render settings, plus the current time. String constants name values the
 * render settings use, and every type is Serializable so the whole tree can travel as one value.
 */
package com.fenvolin.qualator.buyer.emergencytip.thor.response;

import com.facebook.common.internal.Objects;

import java.io.Serializable;
import java.util.List;

public class RootEmergencyTip implements Serializable{
    public static String TOP = "top";
    public static String BOTTOM = "bottom";
    //常亮
    public static String ALL_TIME = "allTime";
    //关闭前一直只显示一条
    public static String ONLY_ONE = "onlyOne";

    public List<EmergencyTip1> dataList;
    public long currentTime;

    public static class EmergencyTip1 implements Serializable{
        public String spaceCode;
        public List<EmergencyTip2> dataList;
    }

    public static class EmergencyTip2 implements Serializable{
        public String renderTitle;
        public String redirectUrl;
        public RenderDataJson renderDataJson;

        /**
         * The hash depends only on renderTitle, so tips with equal titles share a bucket; equality
         * is still the inherited identity check.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(renderTitle);
        }
    }

    public static class RenderDataJson implements Serializable{
        // top or bottom
        public String location;
        public String showType;
        public int offset;
        public String page;
    }
}
