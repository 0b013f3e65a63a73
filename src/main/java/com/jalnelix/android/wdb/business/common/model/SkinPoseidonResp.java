/*
 * Serializable response model: a list of space entries, each holding time-bounded materials with
 * render image, title, extra render data and redirect URL, alongside the response's current time.
 */
package com.jalnelix.android.wdb.business.common.model;

import com.facebook.common.internal.Objects;

import java.io.Serializable;
import java.util.List;

public class SkinPoseidonResp implements Serializable {
    public List<SkinData1> dataList;
    public long currentTime;

    public static class SkinData1 implements Serializable {

        public String spaceCode;
        public List<SkinData2> dataList;
    }

    public static class SkinData2 implements Serializable {
        public long startTime;
        public long endTime;
        public String materialId;
        public String materialKey;
        public String renderImage;
        public String renderTitle;
        public SkinRenderDataJson renderDataJson;
        public String redirectUrl;

        @Override
        public int hashCode() {
            // Hash depends only on renderTitle and tolerates null; equals is not overridden, so
            // equality stays identity-based.
            return Objects.hashCode(renderTitle);
        }
    }

    public static class SkinRenderDataJson implements Serializable {
        public String id;
        public String tabUrl;
        public String version;
    }
}
