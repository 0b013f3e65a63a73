package melrelor.card;

import com.jalnelix.android.wdb.follow.cardcenter.declare.BaseCardDeclare;

/**
 * Hands the feed adapters the declare of a card type, as CardDeclareRegistry keeps them.
 */
public final class CardDeclareCenter {

    private static final CardDeclareCenter INSTANCE = new CardDeclareCenter();

    private CardDeclareCenter() {
    }

    public static CardDeclareCenter getInstance() {
        return INSTANCE;
    }

    public BaseCardDeclare getDeclare(int cardCode) {
        return CardDeclareRegistry.getInstance().getCardDeclare(cardCode);
    }
}
