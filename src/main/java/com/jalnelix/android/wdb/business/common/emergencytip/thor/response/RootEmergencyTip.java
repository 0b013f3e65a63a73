/*
 * Serializable response model for emergency tips. A root holds a currentTime value and a list of
 * groups, each keyed by a space code and holding a list of tips. Each tip has a render title,
 * optional render data (page, location, show type and an integer offset) and a redirect link.
 */
package com.jalnelix.android.wdb.business.common.emergencytip.thor.response;

import com.facebook.common.internal.Objects;

import java.io.Serializable;
import java.util.List;

public class RootEmergencyTip implements Serializable{
    public List<EmergencyTip1> dataList;
    public long currentTime;

    public static String TOP="top";
    public static String BOTTOM="bottom";
    public static String ONLY_ONE="onlyOne";
    public static String ALL_TIME="allTime";

    public static class EmergencyTip1 implements Serializable{
        public String spaceCode;
        public List<EmergencyTip2> dataList;
    }

    public static class EmergencyTip2 implements Serializable{

        public String renderTitle;
        //预留扩展字段
        public RenderDataJson renderDataJson;

        //跳转外链
        public String redirectUrl;

        @Override
        public int hashCode() {
            return Objects.hashCode(renderTitle);
        }
    }

    public static class RenderDataJson implements Serializable{
        public String page;
        public String location;
        public String showType;
        public int offset;
    }

}
