package melrelor.footprint2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;

/** A "guess you like" card under the goods footprints, shown as the common recommendation card. */
public class GuessViewHolder extends StaggeredRecommendV1ViewHolder {

	public GuessViewHolder(ViewGroup parent, LayoutInflater inflater) {
		super(parent, inflater);
	}

	public void bindGuessItem(RecommendItemModel item, int position) {
		setData(item, false);
	}
}
