/*
 * One state entry in a group. Its id, createDate and groupId are boxed Longs that stay null when
 * unset. It carries both a single pic and a pics list, plus link url, title and image.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class PersonGroupStateInfo {
    public Long id;

    public String content;

    public int commentCount;

    public int favourCount;

    public int type;

    public Long createDate;

    public String creatorId;

    public String pic;

    public List<String> pics;

    public String url;

    public String urlTitle;

    public String urlImage;

    public String creatorLogo;

    public String creatorName;

    public Long groupId;

    public String groupName;

    public boolean isCollsped;

}
