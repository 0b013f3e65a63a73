/*
 * Serializable payload for a post: text content, a long label id, an int group id, a link's
 * address, image and title, and a list of picture strings.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;
import java.util.List;

public class ReqRelease implements Serializable {
    public String content;
    public long tagId;
    public int groupId;
    public String url;
    public String urlImage;
    public String urlTitle;
    public List<String> pics;

}
