/*
 * Template source: initialized, fed buffered input as text or objects, then asked for card info by
 * front type, either synchronously or through a listener, and for a card's resources.
 */
package com.jalnelix.android.lib.vdynamic.card;

import com.jalnelix.android.lib.vdynamic.card.model.CardInfo;

public interface IDynamicTemplateFetcher {

    String getDynamicType();

    void init();

    void appendBuffer(String source);

    void appendBuffer(Object source);

    CardInfo getDataSync(int frontType);

    void getData(int frontType, DynamicCardManager.GetHomeDynamicDataListener listener);

    void downloadRes(CardInfo cardInfo, DynamicCardManager.GetHomeDynamicDataListener listener);
}
