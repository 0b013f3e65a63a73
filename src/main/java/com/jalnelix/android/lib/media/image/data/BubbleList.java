/*
 * Holds a list of IBubbleInfo entries so it can be passed through an Android Parcel. writeToParcel
 * writes the list with writeList. The Parcel constructor used by CREATOR, and readFromParcel on an
 * existing instance, each allocate a fresh ArrayList and fill it with readList using the
 * IBubbleInfo class loader, so a read never appends to an earlier list.
 */
package com.jalnelix.android.lib.media.image.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalnelix.android.lib.media.base.IBubbleInfo;
import com.jalnelix.android.lib.media.base.IBubbles;

import java.util.ArrayList;

public class BubbleList implements IBubbles {

    private static final String TAG = "BubbleList";
    private ArrayList<IBubbleInfo> bubbleViewInfos;

    /**
     * Returns the stored list itself, untyped, so a caller that changes it changes this object. It
     * is null until it is set or read from a parcel.
     */
    @Override public ArrayList getBubbles() {
        return bubbleViewInfos;
    }

    public void setBubbleViewInfos(ArrayList<IBubbleInfo> bubbleViewInfos) {
        this.bubbleViewInfos = bubbleViewInfos;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        Log.i(TAG, " writeToParcel ");
        dest.writeList(bubbleViewInfos);
    }

    public void readFromParcel(Parcel in) {
        bubbleViewInfos = new ArrayList<>();
        in.readList(bubbleViewInfos, IBubbleInfo.class.getClassLoader());

    }

    public BubbleList() {
    }

    protected BubbleList(Parcel in) {
        bubbleViewInfos = new ArrayList<>();
        Log.i(TAG, " start read bubble list");
        in.readList(bubbleViewInfos, IBubbleInfo.class.getClassLoader());
        Log.i(TAG, " end read bubble list");
    }

    public static final Parcelable.Creator<BubbleList> CREATOR = new Parcelable.Creator<BubbleList>() {
        @Override public BubbleList createFromParcel(Parcel source) {
            Log.i(TAG, " createFromParcel bubble list");
            return new BubbleList(source);
        }

        @Override public BubbleList[] newArray(int size) {
            Log.i(TAG, " create bubble list");
            return new BubbleList[size];
        }
    };
}
