package com.fenvolin.qualator.buyer.model;

/**
 * One buyer experience on a person's group page: what was written, its picture, the page it
 * links to and when it was written.
 */
public class PersonExperienceInfo {
    public Long id;

    public String content;

    public String pic;

    public String url;

    public Long createDate;
}
