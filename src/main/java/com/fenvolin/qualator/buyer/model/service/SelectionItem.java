package com.fenvolin.qualator.buyer.model.service;

import java.io.Serializable;

/**
 * One choice of a housework option group (a supply set or a suit): its id, name and the
 * subtitle shown under the name.
 */
public class SelectionItem implements Serializable {
    private long id;
    private String name;
    private String title;
    private String subtitle;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The subtitle under the name the order form asks for.
     */
    public String getSubTitle() {
        return subtitle;
    }
}
