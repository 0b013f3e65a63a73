package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Answer of the fast-pay request: risk level, pay result, the new-style next step and the popup
 * to show. Each part stays null when the response lacks it.
 */
public class FastPayInfo implements Parcelable {

    public RiskInfo riskInfo;
    public PayResultInfo payResultInfo;
    public FastPayNewInfo fastPayNewInfo;
    public FastPayPopupInfo fastPayPopupInfo;

    public FastPayInfo() {
    }

    /** A button of the fast-pay popup: its label, a note and the page it opens. */
    public static class ButtonInfo implements Parcelable {
        public String buttonName;
        public String memo;
        public String url;

        public ButtonInfo() {
        }

        protected ButtonInfo(Parcel in) {
            buttonName = in.readString();
            memo = in.readString();
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(buttonName);
            dest.writeString(memo);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return buttonName;
        }

        public static final Creator<ButtonInfo> CREATOR = new Creator<ButtonInfo>() {
            @Override
            public ButtonInfo createFromParcel(Parcel source) {
                return new ButtonInfo(source);
            }

            @Override
            public ButtonInfo[] newArray(int size) {
                return new ButtonInfo[size];
            }
        };
    }

    /** The new-style next step: a status popup (icon, text, showTime ms), then url or the cashier. */
    public static class FastPayNewInfo implements Parcelable {
        public int jumpType;
        public String cashierUrl;
        public String icon;
        public String showText;
        public int showTime;
        public String url;
        public int urlType;

        public FastPayNewInfo() {
        }

        protected FastPayNewInfo(Parcel in) {
            jumpType = in.readInt();
            cashierUrl = in.readString();
            icon = in.readString();
            showText = in.readString();
            showTime = in.readInt();
            url = in.readString();
            urlType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(jumpType);
            dest.writeString(cashierUrl);
            dest.writeString(icon);
            dest.writeString(showText);
            dest.writeInt(showTime);
            dest.writeString(url);
            dest.writeInt(urlType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FastPayNewInfo> CREATOR = new Creator<FastPayNewInfo>() {
            @Override
            public FastPayNewInfo createFromParcel(Parcel source) {
                return new FastPayNewInfo(source);
            }

            @Override
            public FastPayNewInfo[] newArray(int size) {
                return new FastPayNewInfo[size];
            }
        };
    }

    /** The popup of a fast pay: texts, its type, the page it links and its buttons. */
    public static class FastPayPopupInfo implements Parcelable {
        public String button;
        public String desc;
        public String title;
        public String url;
        public int popupType;
        public int urlType;
        public boolean newPopup;
        public String newDesc;
        public String newTitle;
        public ButtonInfo commonButton;
        public ArrayList<ButtonInfo> extendbuttons;

        public FastPayPopupInfo() {
        }

        protected FastPayPopupInfo(Parcel in) {
            button = in.readString();
            desc = in.readString();
            title = in.readString();
            url = in.readString();
            popupType = in.readInt();
            urlType = in.readInt();
            newPopup = in.readByte() != 0;
            newDesc = in.readString();
            newTitle = in.readString();
            commonButton = in.readParcelable(ButtonInfo.class.getClassLoader());
            extendbuttons = in.createTypedArrayList(ButtonInfo.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(button);
            dest.writeString(desc);
            dest.writeString(title);
            dest.writeString(url);
            dest.writeInt(popupType);
            dest.writeInt(urlType);
            dest.writeByte((byte) (newPopup ? 1 : 0));
            dest.writeString(newDesc);
            dest.writeString(newTitle);
            dest.writeParcelable(commonButton, flags);
            dest.writeTypedList(extendbuttons);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FastPayPopupInfo> CREATOR = new Creator<FastPayPopupInfo>() {
            @Override
            public FastPayPopupInfo createFromParcel(Parcel source) {
                return new FastPayPopupInfo(source);
            }

            @Override
            public FastPayPopupInfo[] newArray(int size) {
                return new FastPayPopupInfo[size];
            }
        };
    }

    protected FastPayInfo(Parcel in) {
        riskInfo = in.readParcelable(RiskInfo.class.getClassLoader());
        payResultInfo = in.readParcelable(PayResultInfo.class.getClassLoader());
        fastPayNewInfo = in.readParcelable(FastPayNewInfo.class.getClassLoader());
        fastPayPopupInfo = in.readParcelable(FastPayPopupInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(riskInfo, flags);
        dest.writeParcelable(payResultInfo, flags);
        dest.writeParcelable(fastPayNewInfo, flags);
        dest.writeParcelable(fastPayPopupInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FastPayInfo> CREATOR = new Creator<FastPayInfo>() {
        @Override
        public FastPayInfo createFromParcel(Parcel source) {
            return new FastPayInfo(source);
        }

        @Override
        public FastPayInfo[] newArray(int size) {
            return new FastPayInfo[size];
        }
    };
}
