package com.jalnelix.android.wdb.search.model.response.saying;

import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the topic search.
 */
public class TopicRes implements Serializable {
    public List<ViewInfo> viewContainer;

    /** One topic row; isReport marks a row whose exposure was sent. */
    public static class ViewInfo extends BaseFeedBean {
        public TopicInfo topicInfo;
        public boolean isReport;
    }
}
