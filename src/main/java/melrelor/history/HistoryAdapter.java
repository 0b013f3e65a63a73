/*
 * Binds search-history rows of three kinds to their own view holders. Each row's type comes from
 * the bean's getType, which picks the holder in onCreateDefViewHolder. convert then checks the
 * bean's class before casting and binding, so a bean whose class doesn't match its type is left
 * unbound. Types 3 and 4 both bind a TopicShopRecommendModel and differ only in holder class.
 */
package melrelor.history;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.adapter.holder.history.HistoryFindViewHolder;
import com.jalnelix.android.wdb.search.adapter.holder.history.HistoryRecommendViewHolder;
import com.jalnelix.android.wdb.search.adapter.holder.history.HistoryRecommendV2ViewHolder;
import com.jalnelix.android.wdb.search.model.response.process.BaseHistoryBean;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.model.response.process.TopicShopRecommendModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class HistoryAdapter extends BaseQuickAdapter<BaseHistoryBean> {

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BaseHistoryBean baseHistoryBean, int pos) {
        bindHistoryItem(baseViewHolder, baseHistoryBean, pos);
    }

    protected void bindHistoryItem(BaseViewHolder viewHolder, BaseHistoryBean historyBean, int position) {
        // The switch uses the same type as holder creation, so the holder cast in each case
        // matches the holder built for that type.
        switch (getDefItemViewType(position)) {
            case 2:
                if (historyBean instanceof TopicListModel.SearchFoundBean) {
                    HistoryFindViewHolder holder = (HistoryFindViewHolder) viewHolder;
                    holder.bind((TopicListModel.SearchFoundBean) historyBean);
                }
                break;
            case 3:
                if (historyBean instanceof TopicShopRecommendModel) {
                    HistoryRecommendViewHolder holder = (HistoryRecommendViewHolder) viewHolder;
                    holder.bind((TopicShopRecommendModel) historyBean);
                }
                break;
            case 4:
                if (historyBean instanceof TopicShopRecommendModel) {
                    HistoryRecommendV2ViewHolder holder = (HistoryRecommendV2ViewHolder) viewHolder;
                    holder.bind((TopicShopRecommendModel) historyBean);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                return new HistoryFindViewHolder(parent,mLayoutInflater);
            case 3:
                return new HistoryRecommendViewHolder(parent,mLayoutInflater);
            case 4:
                return new HistoryRecommendV2ViewHolder(parent,mLayoutInflater);
            // Any type other than 2, 3 or 4 gets no holder here, and null is returned.
            default:
                break;
        }
        return null;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Reads mData directly, so position must be a valid index into the data list.
        return mData.get(position).getType();
    }
}
