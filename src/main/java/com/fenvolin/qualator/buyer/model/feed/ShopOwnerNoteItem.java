/*
 * Note item whose snake-case fields are bound to camelCase JSON keys through fastjson annotations
 * on each getter and setter pair.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;

public class ShopOwnerNoteItem {

    public long id;
    public String add_time_new;
    public String face_img;
    public String title;
    public String summary;

    /**
     * Both accessors of a pair carry the same key, so parsing and serializing use one name.
     */
    @JSONField(name = "addTimeNew")
    public String getAdd_time_new() {
        return add_time_new;
    }

    @JSONField(name = "addTimeNew")
    public void setAdd_time_new(String add_time_new) {
        this.add_time_new = add_time_new;
    }

    @JSONField(name = "faceImg")
    public String getFace_img() {
        return face_img;
    }
    @JSONField(name = "faceImg")
    public void setFace_img(String face_img) {
        this.face_img = face_img;
    }

    @JSONField(name = "summary")
    public String getSummary() {
        return summary;
    }

    @JSONField(name = "summary")
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * title is read from and written to the key diaryTitle, not title.
     */
    @JSONField(name = "diaryTitle")
    public String getTitle() {
        return title;
    }

    @JSONField(name = "diaryTitle")
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * id maps to diaryId; when that key is absent the long stays 0.
     */
    @JSONField(name = "diaryId")
    public long getId() {
        return id;
    }

    @JSONField(name = "diaryId")
    public void setId(long id) {
        this.id = id;
    }
}
