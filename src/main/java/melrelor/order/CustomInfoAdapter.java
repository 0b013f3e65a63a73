/*
 * Adapts a list of custom-info groups into RecyclerView rows. Each row shows a template name above
 * a vertical container of lines that is rebuilt on every bind. Entries of format "pic" become a
 * label followed by a horizontal strip of thumbnails driven by PicAdapter. All other entries
 * become a single "name：value" line. All lines in a row share one margin setting that is built
 * lazily per holder.
 */
package melrelor.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.detail.CustomInfos;
import com.jalnelix.android.wdb.order.model.response.detail.NewCustomInfo;

import java.util.ArrayList;

public class CustomInfoAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until setInfos is called. getItemCount treats null as an empty list.
     */
    private ArrayList<NewCustomInfo> infos;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((CustomInfoViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only stores the reference and sends no change notification, so the list does not update
     * until the adapter is notified or attached.
     */
    public void setInfos(ArrayList<NewCustomInfo> infos) {
        this.infos = infos;
    }

    public CustomInfoViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_order_qr_user_info_item, null));
    }

    public void bindHolder(CustomInfoViewHolder holder, int position) {
        // The item's own templateName is passed separately so the holder can show it as the row
        // heading.
        holder.bind(infos.get(position), infos.get(position).templateName);
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }

    public static class CustomInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView templateView;
        private LinearLayout container;

        /**
         * Built on the first bind and then reused for every child view this holder adds:
         * wrap-content size, 39dp left margin and 6dp bottom margin.
         */
        private LinearLayout.LayoutParams params = null;

        public CustomInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.tv_temple_name);
            container = itemView.findViewById(R.id.custom_info_ll);
        }


        public void bind(NewCustomInfo info, String templeName) {
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int bottom = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6);
                int left = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 39);
                params.setMargins(left, 0, 0, bottom);
            }


            templateView.setText(templeName);

            // Holders are recycled, so the lines from a previous item are cleared before this
            // item's lines are added.
            container.removeAllViews();
            for (int i = 0; i < info.customInfos.size(); i++) {
                CustomInfos customInfo = info.customInfos.get(i);
                TextView textView = new TextView(container.getContext());
                textView.setTextColor(0xFF666666);
                textView.setTextSize(13);
                // A "pic" entry adds its label only when it has at least one image. With null or
                // empty imgs, nothing at all appears for that entry.
                if (!TextUtils.isEmpty(customInfo.format) && "pic".equals(customInfo.format)) {
                    // 单独处理

                    textView.setText(String.format("%s：", customInfo.name));

                    // add容器
                    if (customInfo.imgs != null && customInfo.imgs.size() > 0) {
                        container.addView(textView, params);


                        addPicRow(customInfo, container.getContext(), container, params);
                    }
                } else {
                    // Non-picture entries render as name, a full-width colon, then value. A null
                    // value is printed by String.format as the text "null".
                    textView.setText(String.format("%s：%s", customInfo.name, customInfo.value));
                    container.addView(textView, params);
                }
            }

        }

        /**
         * Creates a new horizontal RecyclerView with its own PicAdapter on each bind. The strip is
         * appended with the same shared margins as the text lines.
         */
        private void addPicRow(CustomInfos infos, Context context, LinearLayout container, LinearLayout.LayoutParams params) {
            RecyclerView recyclerView = new RecyclerView(context);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);

            PicAdapter picAdapter = new PicAdapter();
            picAdapter.setPicUrls(infos.imgs);
            recyclerView.setAdapter(picAdapter);

            container.addView(recyclerView, params);
        }


    }
}
