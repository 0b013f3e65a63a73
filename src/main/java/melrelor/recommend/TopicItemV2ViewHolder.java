package melrelor.recommend;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A recommended topic of the reinforced search history card; binds as TopicItemViewHolder.
 */
public class TopicItemV2ViewHolder extends TopicItemViewHolder {

    public TopicItemV2ViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(parent, inflater);
    }
}
