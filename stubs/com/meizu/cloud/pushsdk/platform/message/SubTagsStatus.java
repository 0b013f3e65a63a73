// Stand-in for the Meizu push SDK's tag subscription result (the push service can't be had): the tags now subscribed.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubTagsStatus extends BasicPushStatus {
    private final ArrayList<Tag> tagList = new ArrayList<>();

    public SubTagsStatus(String code, String message, List<String> tags) {
        super(code, message);
        if (tags != null) {
            for (String name : tags) {
                tagList.add(new Tag(name));
            }
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public static class Tag implements Serializable {
        private final String tagName;

        public Tag(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
