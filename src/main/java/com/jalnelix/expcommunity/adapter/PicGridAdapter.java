package com.jalnelix.expcommunity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.model.ReleaseBean;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.view.UploadImageView;
import com.jalnelix.imagechooser.imageChooser.ImagePicker;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.Status;
import com.qualator.upload.model.UploadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The picture grid of a new topic: each picked picture is uploaded once, showing its progress,
 * and keeps the address it got; the add cell opens the picture chooser for the pictures still
 * allowed; a picture's delete mark removes it.
 */
public class PicGridAdapter extends BaseAdapter {

    /** Told after a picture was removed, so the add cell can come back. */
    public interface PicAdapterListener {
        void deleteFinish();
    }

    /** The chooser's request code that the release page reads the picks under. */
    public static final int REQUEST_CODE_PICK = 2;
    private static final int MAX_PICS = 9;

    private final Context context;
    private List<ReleaseBean> data = new ArrayList<>();
    private PicAdapterListener listener;
    private final Set<ReleaseBean> uploading = new HashSet<>();

    public PicGridAdapter(Context context) {
        this.context = context;
    }

    public void setPicAdapterListener(PicAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<ReleaseBean> data) {
        this.data = data == null ? new ArrayList<ReleaseBean>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ReleaseBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.community_pic_grid_item, parent, false);
        }
        final ReleaseBean bean = data.get(position);
        final UploadImageView imageView = convertView.findViewById(R.id.pic_grid_image);
        imageView.setTag(R.id.pic_grid_image, bean);
        TextView deleteView = convertView.findViewById(R.id.pic_grid_delete);
        deleteView.setVisibility(bean.isShowDelete ? View.VISIBLE : View.GONE);
        if (bean.isAddBtn) {
            imageView.setImageBitmap(bean.pressBitmap);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPictures();
                }
            });
        } else {
            imageView.setOnClickListener(null);
            if (bean.imgUri != null) {
                imageView.setImageURI(Uri.fromFile(new File(bean.imgUri)));
            }
            upload(bean, imageView);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.remove(bean);
                uploading.remove(bean);
                if (listener != null) {
                    listener.deleteFinish();
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private int pictureCount() {
        int count = 0;
        for (ReleaseBean bean : data) {
            if (!bean.isAddBtn) {
                count++;
            }
        }
        return count;
    }

    private void pickPictures() {
        if (!(context instanceof Activity)) {
            return;
        }
        ImagePicker picker = ImagePicker.getInstance();
        picker.setMultiMode(true);
        picker.setCrop(false);
        picker.setSelectLimit(MAX_PICS - pictureCount());
        ((Activity) context).startActivityForResult(new Intent(context, ImageGridActivity.class), REQUEST_CODE_PICK);
    }

    private void upload(final ReleaseBean bean, final UploadImageView imageView) {
        if (bean.isUploaded || bean.imgUri == null || uploading.contains(bean)) {
            return;
        }
        uploading.add(bean);
        UploadManager.getInstance(context).upload(new File(bean.imgUri), new UploadCallback<UploadResult>() {
            @Override
            public void onSuccess(UploadResult result) {
                uploading.remove(bean);
                bean.imgUrl = result.getSchemeUrl();
                bean.isUploaded = true;
                if (imageView.getTag(R.id.pic_grid_image) == bean) {
                    imageView.setProgress(100);
                }
            }

            @Override
            public void onFailure(Status status, Throwable throwable) {
                uploading.remove(bean);
                ToastUtils2.showToast(context, "图片上传失败", 0);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean isFinished) {
                if (totalSize > 0 && imageView.getTag(R.id.pic_grid_image) == bean) {
                    imageView.setProgress((int) (bytesWritten * 100 / totalSize));
                }
            }
        });
    }
}
