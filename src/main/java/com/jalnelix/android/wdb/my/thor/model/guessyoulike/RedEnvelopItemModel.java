package com.jalnelix.android.wdb.my.thor.model.guessyoulike;

/**
 * The red envelope slot put in front of the first page of recommendations. Its card type is 14,
 * which the adapter binds to the red envelope holder.
 */
public class RedEnvelopItemModel extends RecommendItemModelV2 {
    public static final int CARD_TYPE_RED_ENVELOPE = 14;

    @Override
    public int getCardType() {
        return CARD_TYPE_RED_ENVELOPE;
    }
}
