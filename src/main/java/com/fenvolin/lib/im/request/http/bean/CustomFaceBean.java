package com.fenvolin.lib.im.request.http.bean;

import java.io.Serializable;

/**
 * A face (sticker) the user added: faceFlag 0 keeps it, any other value deletes it. Faces sort
 * newest first by gmtUpdate, so moving one to the front is updating its time. isSelect is the
 * tick in the manage screen and is not sent.
 */
public class CustomFaceBean implements Serializable, Comparable<CustomFaceBean> {
    public long uid;
    public long faceId;
    public int faceFlag;
    public int faceType;
    public String faceUrl;
    public int groupType;
    public long gmtUpdate;
    public transient boolean isSelect;

    @Override
    public int compareTo(CustomFaceBean other) {
        return Long.compare(other.gmtUpdate, gmtUpdate);
    }
}
