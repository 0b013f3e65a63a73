package melrelor.holder2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionGroupBean;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * Group-buy entry of the description (type 8): its title; a tap opens its page when it has one.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final Context context;
    private final TextView title;

    public GroupViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        title = itemView.findViewById(R.id.group_title);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        final DescriptionGroupBean group = bean instanceof DescriptionGroupBean ? (DescriptionGroupBean) bean : new DescriptionGroupBean();
        title.setText(group.title);
        itemView.setOnClickListener(TextUtils.isEmpty(group.url) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("url", group.url);
                WDBRoute.webview(context, params);
            }
        });
    }
}
