package melrelor.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.activity.SearchNewActivity;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;

import melrelor.track2.SearchSource;

/**
 * A recommended topic of the search history page: rank, title and reason; a tap searches the
 * topic's title.
 */
public class TopicItemViewHolder extends RecyclerView.ViewHolder {

    protected final TextView rankView;
    protected final TextView titleView;
    protected final TextView reasonView;
    protected TopicListModel.TopicItemBeanNew topic;
    protected int position;

    public TopicItemViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.melrelor_recommend_topic_item, parent, false));
        rankView = itemView.findViewById(R.id.recommend_topic_rank);
        titleView = itemView.findViewById(R.id.recommend_topic_title);
        reasonView = itemView.findViewById(R.id.recommend_topic_reason);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activityOf(v.getContext());
                if (topic != null && !TextUtils.isEmpty(topic.title) && activity instanceof SearchNewActivity) {
                    ((SearchNewActivity) activity).goSearch(topic.title, position, SearchSource.DISCOVER);
                }
            }
        });
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void bind(TopicListModel.TopicItemBeanNew topic, int position) {
        this.topic = topic;
        this.position = position;
        if (topic == null) {
            return;
        }
        rankView.setText(String.valueOf(position + 1));
        titleView.setText(topic.title);
        reasonView.setText(topic.recommendReason);
    }
}
