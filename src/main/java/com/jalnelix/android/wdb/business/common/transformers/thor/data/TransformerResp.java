/*
 * Serializable response model holding a server time and a list of Data1 entries. Each entry groups
 * Data2 materials under one space code, and each material carries its own time window, redirect
 * link and RenderDataJson render details.
 */
package com.jalnelix.android.wdb.business.common.transformers.thor.data;

import com.facebook.common.internal.Objects;

import java.io.Serializable;
import java.util.List;

public class TransformerResp implements Serializable {
    public long currentTime;
    public List<Data1> dataList;

    public static class Data1 implements Serializable {
        public String spaceCode;
        public List<Data2> dataList;
    }

    public static class Data2 implements Serializable {
        public String materialId;
        public String materialKey;
        public long startTime;
        public long endTime;
        public String redirectUrl;
        public RenderDataJson renderDataJson;
        public String renderTitle;
        public String renderImage;

        /**
         * The hash depends only on renderTitle, so two materials with the same title hash alike
         * whatever their other fields hold.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(renderTitle);
        }
    }

    public static class RenderDataJson implements Serializable {
        public String sourceType;
        public String minImage;
        public String h5PageUrl;
        public long positionSort;
    }
}
