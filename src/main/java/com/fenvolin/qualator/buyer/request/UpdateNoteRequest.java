package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * Sets the note (mark name) the user gives another user.
 */
public class UpdateNoteRequest implements Serializable {
    public String userId;
    public String note;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
