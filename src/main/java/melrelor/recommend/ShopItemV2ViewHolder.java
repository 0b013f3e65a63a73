package melrelor.recommend;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;

/**
 * A recommended shop of the reinforced search history card; binds as ShopItemViewHolder.
 */
public class ShopItemV2ViewHolder extends ShopItemViewHolder {

    public ShopItemV2ViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(parent, inflater);
    }

    public void bind(TopicListModel.ShopListBean shop, int position) {
        bind(shop);
    }
}
