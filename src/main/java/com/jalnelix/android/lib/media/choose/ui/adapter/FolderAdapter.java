/*
 * ListView adapter for album folders. setData copies the given list into an internal list and
 * notifies the view. getView binds each folder's name, asset count and a 62 dp cover thumbnail
 * through a holder cached in the row's tag, and hides the divider on the last row only.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelix.android.lib.media.choose.R;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import framework.album.AlbumItem;
import framework.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private final List<AlbumItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Starts at 0 and is never changed in this class; getSelectedIndex only returns it.
     */
    private int selectedIndex = 0;
    private int imageSize;

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    public FolderAdapter(Activity activity) {
        // Cover decode size in pixels for the 62 dp thumbnail.
        imageSize = DisplayUtils.dp2px(activity, 62.0F);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<AlbumItem> data) {
        // A null list leaves the current items untouched, while an empty list clears them.
        if (data == null) {
            return;
        }
        // Items are copied, so later changes to the caller's list do not show until setData runs
        // again.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AlbumItem getFolder(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        // Recycled rows reuse the holder that the FolderViewHolder constructor stored as the
        // view's tag.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_photo_folder, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        AlbumItem folder = getFolder(i);
        holder.folderName.setText(folder.getName());
        // Count is the size of the folder's asset list, turned into text by concatenation.
        holder.imageCount.setText(folder.getAssets().size() + "");
        holder.cover.load(WdFetcherBuilder.newBuilderWithSource(folder.getCover())
            .setWidth(imageSize)
            .setHeight(imageSize));
        // Visibility is set in both branches because rows are recycled, and a reused former last
        // row would otherwise keep its divider hidden.
        if (i == getCount() - 1) {
            view.findViewById(R.id.folder_divider).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.folder_divider).setVisibility(View.VISIBLE);
        }
        return view;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private class FolderViewHolder {
        WdImageView cover;
        TextView folderName;
        TextView imageCount;

        public FolderViewHolder(View rootView) {
            this.cover = rootView.findViewById(R.id.iv_cover);
            this.folderName = rootView.findViewById(R.id.tv_folder_name);
            this.imageCount = rootView.findViewById(R.id.tv_image_count);
            // Storing the holder on the root view lets getView get it back when the row is
            // recycled.
            rootView.setTag(this);
        }
    }
}
