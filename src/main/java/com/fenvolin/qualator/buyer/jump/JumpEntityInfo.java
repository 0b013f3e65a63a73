package com.fenvolin.qualator.buyer.jump;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a push, a local push or an app link asks to open: the jump type (see JumpEntityFactory) and
 * its target. A raw push message fills type, id, msg, from and json; JumpDispatcher.resolve carries
 * them over to jumpType, value, description, pushFrom and pushInfo, which the jump entities read.
 */
public class JumpEntityInfo implements Parcelable {

    /** JumpEntityFactory.TYPE_* */
    public int jumpType;
    /** The target: goods id, shop id, search id, url... */
    public String value;
    public String title;
    public String description;
    public String name;
    public String subId;
    public String level;
    /** Channel the push came from; saved as "push_fr" when it is opened. */
    public String pushFrom;
    /** Link opened when no native jump fits the type. */
    public String url;
    /** The push message json, reported back when the push is opened. */
    public String pushInfo;
    public Bundle extras;

    /** Raw push message fields. */
    public int type;
    public String id;
    public String msg;
    public String from;
    public String category;
    public String json;

    public JumpEntityInfo() {
    }

    protected JumpEntityInfo(Parcel in) {
        jumpType = in.readInt();
        value = in.readString();
        title = in.readString();
        description = in.readString();
        name = in.readString();
        subId = in.readString();
        level = in.readString();
        pushFrom = in.readString();
        url = in.readString();
        pushInfo = in.readString();
        extras = in.readBundle(getClass().getClassLoader());
        type = in.readInt();
        id = in.readString();
        msg = in.readString();
        from = in.readString();
        category = in.readString();
        json = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(jumpType);
        dest.writeString(value);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(subId);
        dest.writeString(level);
        dest.writeString(pushFrom);
        dest.writeString(url);
        dest.writeString(pushInfo);
        dest.writeBundle(extras);
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(msg);
        dest.writeString(from);
        dest.writeString(category);
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JumpEntityInfo> CREATOR = new Creator<JumpEntityInfo>() {
        @Override
        public JumpEntityInfo createFromParcel(Parcel in) {
            return new JumpEntityInfo(in);
        }

        @Override
        public JumpEntityInfo[] newArray(int size) {
            return new JumpEntityInfo[size];
        }
    };
}
