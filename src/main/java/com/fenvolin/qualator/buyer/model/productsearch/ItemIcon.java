/*
 * Parcelable set of three boolean icon flags with getters and setters. writeToParcel stores each
 * flag as one byte, 1 for true and 0 for false, and the Parcel constructor reads them back in the
 * same order: freeShipping, globalBuy, enterpriseAuthentication.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemIcon implements Parcelable {
    boolean freeShipping;
    boolean globalBuy;
    boolean enterpriseAuthentication;
    public ItemIcon() {
    }

    protected ItemIcon(Parcel in) {
        super();
        // Any nonzero byte reads as true, and the read order must match writeToParcel, or the
        // flags land in the wrong fields.
        freeShipping = in.readByte() != 0;
        globalBuy = in.readByte() != 0;
        enterpriseAuthentication = in.readByte() != 0;
    }

    /**
     * CREATOR lets Android rebuild an instance from a Parcel through the protected constructor and
     * allocate typed arrays.
     */
    public static final Creator<ItemIcon> CREATOR = new Creator<ItemIcon>() {
        @Override
        public ItemIcon createFromParcel(Parcel in) {
            return new ItemIcon(in);
        }

        @Override
        public ItemIcon[] newArray(int size) {
            return new ItemIcon[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (freeShipping ? 1 : 0));
        dest.writeByte((byte) (globalBuy ? 1 : 0));
        dest.writeByte((byte) (enterpriseAuthentication ? 1 : 0));
    }

    public boolean isEnterpriseAuthentication() {
        return enterpriseAuthentication;
    }

    public void setEnterpriseAuthentication(boolean enterpriseAuthentication) {
        this.enterpriseAuthentication = enterpriseAuthentication;
    }

    public boolean isFreeShipping() {
        return freeShipping;
    }

    public void setFreeShipping(boolean freeShipping) {
        this.freeShipping = freeShipping;
    }

    public boolean isGlobalBuy() {
        return globalBuy;
    }

    public void setGlobalBuy(boolean globalBuy) {
        this.globalBuy = globalBuy;
    }
}
