package com.fenvolin.qualator.buyer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.ReleaseDynamicActivity;
import com.fenvolin.qualator.buyer.model.ReleaseDynamicBean;
import com.fenvolin.qualator.buyer.util.ImageChooseUtil;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a new dynamic, a cell each with its delete button, and the add cell (a bean with
 * a drawable and no picture) that opens the image grid for more.
 */
public class ReleaseDynamicAdapter extends BaseAdapter {

    public interface OnDeleteFinishListener {
        void deleteFinish();
    }

    private final Activity activity;
    private List<ReleaseDynamicBean> items = new ArrayList<>();
    private OnDeleteFinishListener deleteFinishListener;

    public ReleaseDynamicAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnDeleteFinishListener(OnDeleteFinishListener listener) {
        this.deleteFinishListener = listener;
    }

    public void setData(List<ReleaseDynamicBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ReleaseDynamicBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.wdb_release_dynamic_item, parent, false);
        }
        final ReleaseDynamicBean bean = items.get(position);
        WdImageView image = convertView.findViewById(R.id.release_img);
        ImageView delete = convertView.findViewById(R.id.release_delete);
        if (bean.resId > 0) {
            image.setImageResource(bean.resId);
        } else {
            image.showImgWithUri(!TextUtils.isEmpty(bean.pressUri) ? "file://" + bean.pressUri : bean.imgUrl);
        }
        delete.setVisibility(bean.isShowDelete ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.remove(bean);
                notifyDataSetChanged();
                if (deleteFinishListener != null) {
                    deleteFinishListener.deleteFinish();
                }
            }
        });
        convertView.setOnClickListener(!bean.canClick ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageChooseUtil.multiChoose();
                activity.startActivityForResult(new Intent(activity, ImageGridActivity.class),
                        ReleaseDynamicActivity.REQUEST_CODE_GALLERY_FOR_ITEM);
            }
        });
        return convertView;
    }
}
