/*
 * Passes a `UserRes.User` to a `RecUserView` card on each bind, together with the listener and
 * tracking source given to the constructor and the position from the base holder.
 */
package melrelor.circle;

import android.view.View;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.user.UserRes;
import com.jalnelix.android.wdb.search.view.RecUserView;

public class RecUserHolder extends BaseSearchHolder {

    RecUserView.SyveVanListener collectListener;

    private RecUserView userCard;

    private String utSource;

    public RecUserHolder(View itemView, RecUserView.SyveVanListener collectListener, String
            utSource) {
        super(itemView);
        this.collectListener = collectListener;
        this.utSource = utSource;
        userCard = itemView.findViewById(R.id.user_card);
    }

    /**
     * Returns without touching the card when `user` is null, so the card keeps its previous data.
     */
    public void bindData(UserRes.User user) {
        if (user == null) {
            return;
        }
        userCard.setOnShopCollectedListener(collectListener);
        userCard.setData(user, getItemPositionForUT(), utSource);
    }
}
