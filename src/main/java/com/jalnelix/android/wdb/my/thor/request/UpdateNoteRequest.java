package com.jalnelix.android.wdb.my.thor.request;

import java.io.Serializable;

/** Sets the note (mark name) the user keeps for another user. */
public class UpdateNoteRequest implements Serializable {
    private String userId;
    private String note;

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
