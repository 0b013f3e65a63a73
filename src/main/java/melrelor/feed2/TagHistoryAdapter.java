/*
 * Supplies rows for a list of previously seen shop tags. Each row shows the tag image, the tag
 * name with a "#" prefix, and a badge counting newly added shops when that count is positive. Rows
 * reuse inflated views through a TagHolder kept in the view's tag. Clicking a row hides the badge,
 * opens the tag detail screen with the tag's id, name, cityWide value and the city passed to
 * setTags, then logs a click event.
 */
package melrelor.feed2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ShopTagsItemBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagHistoryAdapter extends BaseAdapter{
    private Context context;
    private List<ShopTagsItemBean.TagDetailInfo> tags;
    private LayoutInflater inflater;
    private String city;

    public TagHistoryAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Replaces the list and city together and redraws. Passing null makes getCount return 0, so
     * the list shows no rows.
     */
    public void setTags(List<ShopTagsItemBean.TagDetailInfo> tags, String city) {
        this.tags = tags;
        this.city = city;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TagHolder holder;
        // A new view is inflated only when no recycled view is offered. Otherwise the holder
        // stored in its tag is reused, which avoids repeated findViewById lookups.
        if (convertView == null) {
            holder = new TagHolder();
            convertView = inflater.inflate(R.layout.wdb_homepage_tag_history_item, null);
            holder.tagBg = convertView.findViewById(R.id.tag_bg);
            holder.tagName = convertView.findViewById(R.id.tag_name);
            holder.reason = convertView.findViewById(R.id.reason);
            convertView.setTag(holder);
        } else {
            holder = (TagHolder) convertView.getTag();
        }

        final ShopTagsItemBean.TagDetailInfo tagInfo = tags.get(position);
        holder.tagBg.load(tagInfo.tagImage);

        holder.tagName.setText("#" + tagInfo.tag);
        // The badge is set on every bind, both shown and hidden, because a recycled row may carry
        // the previous tag's state.
        if (tagInfo.newShopCount > 0) {
            holder.reason.setVisibility(View.VISIBLE);
            holder.reason.setText("新来了" + tagInfo.newShopCount + "家店");
        } else {
            holder.reason.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the badge only in the current view. The next bind shows it again while
                // newShopCount stays above zero.
                holder.reason.setVisibility(View.GONE);
                // Any exception inside the block is dropped, and the steps after the failing one
                // are skipped, including the click event.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("tagName", tagInfo.tag);
                    bundle.putString("tagId", tagInfo.tagId);
                    bundle.putInt("cityWide", Integer.valueOf(tagInfo.cityWide));
                    bundle.putString("city", city);
                    WDBRoute.shopTagDetail(AppUtil.getAppContext(), bundle);

                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("tagId", tagInfo.tagId);
                    paramsMap.put("newsNumber", tagInfo.newShopCount + "");
                    // levelIndex records the row's position in the list at the time it was bound.
                    paramsMap.put("levelIndex", position + "");
                    WDUT.commitClickEvent("tag_footprint_tag", paramsMap);
                } catch (Exception ignore) {
                }
            }
        });
        return convertView;
    }

    private static class TagHolder{
        WdImageView tagBg;
        TextView tagName;
        TextView reason;
    }
}
