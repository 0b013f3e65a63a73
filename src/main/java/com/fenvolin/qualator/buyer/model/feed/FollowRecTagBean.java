package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;
import java.util.List;

/**
 * The card of recommended topics in the follow feed; it carries the tags the follow response
 * recommends.
 */
public class FollowRecTagBean extends BaseFeedBean {
    public List<FollowRecTagItem> recommendTags;

    public FollowRecTagBean() {
        super(FOLLOW_TAG_RECOMMOND);
    }

    /**
     * One recommended topic: its picture, its text and the page it opens.
     */
    public static class FollowRecTagItem implements Serializable {
        private String exhibitImage;
        private String tagDesc;
        private String redirectUrl;

        public String getExhibitImage() {
            return exhibitImage;
        }

        public void setExhibitImage(String exhibitImage) {
            this.exhibitImage = exhibitImage;
        }

        public String getTagDesc() {
            return tagDesc;
        }

        public void setTagDesc(String tagDesc) {
            this.tagDesc = tagDesc;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }
    }
}
