/*
 * An interface that supplies the gift list for a gadget id and per-gift detail as MembershipInfo,
 * with both methods failing through PurpleVGiftDataException.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.List;

/** 礼物数据来源。 */
public interface PurpleVGiftDataSource {
    List<PurpleVGift> getGiftList(String gadgetId) throws PurpleVGiftDataException;
    MembershipInfo getGiftDetail(String giftId) throws PurpleVGiftDataException;
}
