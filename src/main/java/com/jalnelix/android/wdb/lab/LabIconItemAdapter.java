/*
 * Feeds the icon grid and tracks at most one selected entry by its data index in lastSlted, -1
 * when none, which the activity's confirm button reads. The constructor restores the alias saved
 * under "last_alias" only when its stored version equals the current app version. Entries of type
 * HEADER render as full-width text rows; ITEM entries show the icon and a checkbox whose label and
 * check state follow the entry's selected flag. Every tap triggers a full notifyDataSetChanged so
 * the old and new selection redraw together.
 */
package com.jalnelix.android.wdb.lab;

import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class LabIconItemAdapter extends BaseQuickAdapter<IconCompact> {

    public static final int HEADER = 1;
    public static final int ITEM = 2;
    /**
     * Index into getData(); -1 means nothing is selected.
     */
    public int lastSlted = -1;
    private String curAlias;

    public LabIconItemAdapter() {
        String lastAlias = FileUtil.loadString(Globals.getApplication(), "last_alias");
        if (!TextUtils.isEmpty(lastAlias)) {
            CompCache cache = CompUtil.fromJson(lastAlias, CompCache.class);
            // A version mismatch leaves curAlias null, so a cache written by another app version
            // is ignored.
            if (TextUtils.equals(cache.version, CompUtil.getAppVersion(Globals.getApplication()))) {
                curAlias = cache.activity;
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, final IconCompact item, final int position) {
        // The view type comes from the entry's own type field, through getDefItemViewType.
        if (getDefItemViewType(position) == HEADER) {
            ((TextView) ((SectionViewHolder) holder).itemView).setText(item.des);
        } else {
            final ViewHolder vh = (ViewHolder) holder;
            vh.mImageView.setImageResource(item.icon);
            vh.mCheckBox.setText(item.selected ? R.string.wdb_lab_str_selected : R.string.wdb_lab_str_select);
            // The listener is replaced on every bind so the captured position matches the entry
            // now bound.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry comes from the tag set further down in this same bind, before any
                    // click can arrive.
                    IconCompact yourItem = (IconCompact) v.getTag();
                    // Example: with entry 1 selected, tapping entry 4 selects it, clears entry 1
                    // and sets lastSlted to 4; tapping entry 4 again deselects it and sets
                    // lastSlted to -1.
                    yourItem.selected = !yourItem.selected;
                    if (yourItem.selected) {
                        if (lastSlted >= 0) {
                            IconCompact iconCompact = getData().get(lastSlted);
                            iconCompact.selected = false;
                        }
                        lastSlted = position;
                    } else {
                        lastSlted = -1;
                    }
                    // A full refresh redraws both the newly selected cell and the one just
                    // cleared.
                    notifyDataSetChanged();
                }
            });
            vh.mCheckBox.setChecked(item.selected);
            vh.itemView.setTag(item);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER)
            return new SectionViewHolder(getItemView(R.layout.wdb_lab_view_lab_icon_item_txt, parent));
        else
            return new ViewHolder(getItemView(R.layout.wdb_lab_view_lab_icon_item, parent));
    }

    /**
     * Header entries span every grid column; ITEM entries take one.
     */
    @Override
    protected boolean isFullSpan(int position) {
        return getData().get(position).type == HEADER;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).type;
    }

    public class ViewHolder extends BaseViewHolder {
        public AppCompatCheckBox mCheckBox;
        public ImageView mImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mCheckBox = itemView.findViewById(R.id.wdb_lab_txt);
            mImageView = itemView.findViewById(R.id.wdb_lab_img);

        }
    }

    public class SectionViewHolder extends BaseViewHolder {
        public SectionViewHolder(View itemView) {
            super(itemView);
        }
    }
}
