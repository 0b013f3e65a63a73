/*
 * Callbacks for a card's more and follow actions, each given the tapped view and the card.
 */
package melrelor.collect;

import android.view.View;

import com.jalnelix.android.wdb.my.thor.model.collect.ShopCard;

public interface ShopCardListener {
    void onMoreClick(View view,ShopCard feed);

    void onCollectClick(View view,ShopCard feed);


}
