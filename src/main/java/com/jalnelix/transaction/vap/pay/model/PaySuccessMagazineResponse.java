/*
 * Serializable pay-success response holding a button, a redirect url and a badge list, with checks
 * on whether badges exist.
 */
package com.jalnelix.transaction.vap.pay.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class PaySuccessMagazineResponse implements Serializable {
    public ButtonInfo buttonInfo;
    public String redirectUrl;
    public List<MagazineItemInfo> userItemBadges;
    public boolean hiddenOrderInfo = false;

    public boolean hasStamp() {
        if (!hasMagazine()) {
            return false;
        }
        // Only the first badge decides; hasMagazine has already ensured that get(0) is in range.
        return !TextUtils.isEmpty(userItemBadges.get(0).renderImage);
    }

    public boolean hasMagazine() {
        return userItemBadges != null && !userItemBadges.isEmpty();
    }
}
