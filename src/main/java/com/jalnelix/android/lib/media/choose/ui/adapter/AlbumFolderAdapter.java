/*
 * List adapter for album folders. Each row shows a folder's name, its asset count and a square
 * cover image, with a divider under every row except the last. setFolders replaces the whole list
 * and refreshes the view, and getView recycles rows through a holder stored in the view tag.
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
import melrelor.album.Album;
import melrelor.mediapick.DimensUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderAdapter extends BaseAdapter {

    private final List<Album> folders = new ArrayList<>();
    /**
     * Starts at 0 and is what getSelectedIndex returns.
     */
    private int selectedIndex = 0;

    private int imageSize;
    private LayoutInflater inflater;


    public AlbumFolderAdapter(Activity activity) {
        // Cover images are requested at 62dp converted to pixels, for both width and height.
        int tsize = DimensUtil.dpToPx(activity, 62.0F);
        imageSize = tsize;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFolders(List<Album> folderList) {
        // A null list leaves the current folders unchanged, while an empty list clears them. The
        // folders are copied into this adapter's own list, so later changes to the caller's list
        // have no effect.
        if (null == folderList) {
            return;
        }
        folders.clear();
        folders.addAll(folderList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public Album getFolder(int index) {
         return folders.get(index);
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids are not stable across calls to setFolders.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_photo_folder,
                    viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            // Recycled rows already carry their holder, which the FolderViewHolder constructor set
            // as the tag.
            holder = (FolderViewHolder) view.getTag();
        }

        Album folder = getFolder(i);

        holder.name.setText(folder.getName());
        // The count is the size of the folder's asset list, turned into text by prefixing an empty
        // string.
        holder.count.setText("" + folder.getAssets().size());

        holder.cover.load(WdFetcherBuilder.newBuilderWithSource(folder.getCoverPath()).setWidth(imageSize).setHeight(imageSize));

        // Visibility is set in both branches because rows are recycled. A row hidden as the last
        // one would otherwise keep its divider hidden when reused elsewhere.
        if (i == getCount() - 1) {
            view.findViewById(R.id.folder_divider).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.folder_divider).setVisibility(View.VISIBLE);
        }

        return view;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private class FolderViewHolder {
        WdImageView cover;
        TextView name;
        TextView count;
        public FolderViewHolder(View view) {
            cover = view.findViewById(R.id.iv_cover);
            name = view.findViewById(R.id.tv_folder_name);
            count = view.findViewById(R.id.tv_image_count);
            view.setTag(this);
        }
    }
}
