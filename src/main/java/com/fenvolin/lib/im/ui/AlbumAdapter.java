package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;

import java.util.List;

/**
 * 选择图片页的相册菜单：每行一个文件夹（封面、名字、张数），当前相册标为选中；同一路径算同一相册
 */
public class AlbumAdapter extends BaseAdapter {

    private Context context;
    private List<Album> albums;
    private Album selectedAlbum;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void setSelectedAlbum(Album album) {
        selectedAlbum = album;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lib_im_choose_image_album_item, parent, false);
            ImageView cover = IMLoadImageUtil.getImageLoader().createImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((FrameLayout) convertView.findViewById(R.id.cover)).addView(cover);
        }
        Album album = albums.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(album.name);
        ((TextView) convertView.findViewById(R.id.count)).setText(album.count + "张");
        convertView.findViewById(R.id.selected).setVisibility(album.equals(selectedAlbum) ? View.VISIBLE : View.INVISIBLE);
        if (album.cover != null) {
            ImageView cover = (ImageView) ((FrameLayout) convertView.findViewById(R.id.cover)).getChildAt(0);
            IMLoadImageUtil.getImageLoader().loadImage(cover,
                    new ImageOptions.ImageOptionsBuilder().setUrl(album.cover.path).build(), null);
        }
        return convertView;
    }

    public static class Album {
        public String name;
        public String path;
        public ImageAdapter.ImageItem2 cover;
        public List<ImageAdapter.ImageItem2> images;
        public int count;

        public Album(String name, String path) {
            this.name = name;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Album && path.equals(((Album) o).path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }
}
