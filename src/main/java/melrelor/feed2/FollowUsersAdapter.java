/*
 * Drives a RecyclerView list of followed users mixed with title rows, using the base quick
 * adapter's inherited mData and mContext. Each row's target type picks its holder, either a title
 * holder or a user holder, and binding casts the row's model to the matching class. User rows get
 * this adapter as their favorite listener, and the toggles they report are written into the held
 * model.
 */
package melrelor.feed2;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BaseFollowUsers;
import com.jalnelix.android.wdb.homepage.model.FollowUserModel;
import com.jalnelix.android.wdb.homepage.model.FollowUsersTitleModel;
import com.jalnelix.android.wdb.homepage.result.FollowUsersResponse;
import com.jalnelix.android.wdb.homepage.view.RecShopItemViewV2;
import com.jalnelix.android.wdb.homepage.viewholder.FollowUserViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.FollowUsersTitleViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class FollowUsersAdapter extends BaseQuickAdapter<BaseFollowUsers> implements RecShopItemViewV2.OnFavoriteChangeListener {

    /**
     * Fixed at construction and, together with columnCount, only forwarded to each user row
     * holder.
     */
    private int viewMode;
    private int columnCount;

    public FollowUsersAdapter(Context context, int viewMode, int columnCount) {
        mContext = context;
        this.viewMode = viewMode;
        this.columnCount = columnCount;
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing when the list is missing or the position is out of range,
     * e.g. 5 on a 5-row list; getItem delegates here.
     */
    public BaseFollowUsers getUser(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public BaseFollowUsers getItem(int position) {
        return getUser(position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // No range check here, unlike getUser.
        return mData.get(position).getTargetType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Only view type 3 gives a title row; any other value, unknown ones included, becomes a
        // user row.
        if (viewType == 3) {
            holder = new FollowUsersTitleViewHolder(getItemView(R.layout.wdb_homepage_follower_title, parent));
        } else {
            holder = new FollowUserViewHolder(getItemView(R.layout.wdb_homepage_follower_item, parent),
                    FollowUsersAdapter.this, viewMode, columnCount);
        }
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BaseFollowUsers baseFollowUsers, int position) {
        bindViewHolder(baseViewHolder, baseFollowUsers, position);
    }

    protected void bindViewHolder(BaseViewHolder holder, BaseFollowUsers data, int position) {
        // Rows of type 3 must hold a FollowUsersTitleModel and all others a FollowUserModel,
        // because the holder picked from the type decides the cast.
        if (holder instanceof FollowUserViewHolder) {
            ((FollowUserViewHolder) holder).bind(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), (FollowUserModel) data);
        } else if (holder instanceof FollowUsersTitleViewHolder) {
            //  title
            ((FollowUsersTitleViewHolder) holder).bind(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), (FollowUsersTitleModel) data);
        }
    }


    @Override
    public void onFavoriteChange(int position, boolean isFavor) {
        if (position == -1)
            return;
        // Index and null errors are swallowed. The flag is changed in place with no notify call,
        // so only later binds read it.
        try {
            BaseFollowUsers baseFollowUsers = mData.get(position);
            if (baseFollowUsers instanceof FollowUserModel) {
                ((FollowUserModel) baseFollowUsers).feed.favorite = isFavor;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id shifts when earlier rows are added or removed.
        return position;
    }
}
