/*
 * Shows a grid of the user's custom faces for a management screen, switching between a normal mode
 * and an edit mode. In normal mode the first cell is an add button and face i sits in cell i + 1;
 * in edit mode every cell is a face with a selection icon. Tapping a face in edit mode flips that
 * face's isSelect flag and reports the face through OnItemClickCallback. Changes to the data or
 * the mode go through updateData or setEditModel, and each of them rebinds the whole grid.
 */
package com.fenvolin.lib.im.emoji.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.request.http.bean.CustomFaceBean;
import com.fenvolin.lib.im.ui.costomview.RatioLayout;
import com.fenvolin.lib.im.util.others.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceCustomControlAdapter extends RecyclerView.Adapter<FaceCustomControlAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Holds the adapter's own list; lists passed in are copied into it, so later changes to the
     * caller's list show only after updateData.
     */
    private List<CustomFaceBean> mDataList = new ArrayList<>();
    private OnItemClickCallback mCallback;
    private int mItemSize;
    private int mItemSpace;

    private boolean isEdit = false;

    public FaceCustomControlAdapter(Context context, List<CustomFaceBean> dataList, OnItemClickCallback callback) {
        this.mContext = context;
        if (dataList != null && dataList.size() > 0) {
            this.mDataList.addAll(dataList);
        }
        this.mCallback = callback;
        mItemSpace = DensityUtil.dip2px(context, 5);
        // Fits five square cells and four gaps across the screen width; with a width of 1080 and a
        // spacing of 15, (1080 - 60) / 5 = 204.
        mItemSize = (DensityUtil.getScreenWidth(context) - mItemSpace * 4) / 5;
    }

    public void updateData(List<CustomFaceBean> data) {
        mDataList.clear();
        if (data != null && data.size() > 0) {
            this.mDataList.addAll(data);
        }
        // Rebinds every cell, since outside edit mode the count also includes the extra add cell.
        this.notifyDataSetChanged();
    }

    public void setEditModel(boolean isEdit) {
        this.isEdit = isEdit;
        // Switching mode changes getItemCount and moves every face by one cell, so the whole grid
        // is rebound.
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return this.isEdit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View FaceItemView = LayoutInflater.from(mContext).inflate(R.layout.lib_im_face_custom_item_view, null);
        return new ViewHolder(FaceItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (isEdit) {
            holder.selectIV.setVisibility(View.VISIBLE);
            final CustomFaceBean bean = mDataList.get(position);
            bindData(holder, bean);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the shared bean itself, so the selection survives rebinding and the
                    // callback reads the new state from bean.isSelect.
                    bean.isSelect = !bean.isSelect;
                    holder.selectIV.setSelected(bean.isSelect);
                    mCallback.onSelect(bean);
                }
            });
        } else {
            holder.selectIV.setVisibility(View.GONE);
            // Outside edit mode cell 0 is the add button, so cell p shows face p - 1; with three
            // faces, cell 2 shows the face at index 1.
            if (position > 0) {
                CustomFaceBean data = mDataList.get(position - 1);
                bindData(holder, data);
                // Clears any listener left on this holder by the add cell or by edit mode, since
                // holders are recycled across positions and modes.
                holder.itemView.setOnClickListener(null);
            } else {
                holder.faceView.setImageResource(R.drawable.lib_im_ic_custom_face_add);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onAdd();
                    }
                });
            }
        }
    }

    private void bindData(ViewHolder holder, CustomFaceBean data) {
        holder.selectIV.setSelected(data.isSelect);
        ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder().setUrl(data.faceUrl).setWidth(mItemSize).setHeight(mItemSize).build();
        // Records the URL on the view under image_view_key, the same key FacePageRecyclerAdapter
        // compares so it does not reload a view that already holds that URL.
        holder.faceView.setTag(R.string.image_view_key, imageOptions.getUrl());
        IMLoadImageUtil.getImageLoader().loadImage(holder.faceView, imageOptions, null);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView selectIV;
        ImageView faceView;
        RatioLayout faceContainer;

        public ViewHolder(View FaceItemView) {
            super(FaceItemView);
            faceContainer = FaceItemView.findViewById(R.id.im_face_item_container);
            // Each cell is forced to the square size worked out in the constructor; the holder is
            // an inner class so it can read mItemSize.
            faceContainer.getLayoutParams().width = mItemSize;
            faceContainer.getLayoutParams().height = mItemSize;
            // The face image view comes from the image loader and is added in code, filling the
            // container.
            faceView = IMLoadImageUtil.getImageLoader().createImageView(FaceItemView.getContext());
            faceView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            faceContainer.addView(faceView, layoutParams);
            faceContainer.setInterceptEvent(true);
            selectIV = FaceItemView.findViewById(R.id.im_face_item_select_iv);
        }
    }

    @Override
    public int getItemCount() {
        if (isEdit) {
            // With an empty list, edit mode shows no cells, while normal mode still shows the add
            // cell.
            return mDataList.size();
        }
        return mDataList.size() + 1;
    }

    /**
     * onAdd fires from the add cell in normal mode; onSelect fires in edit mode after the bean's
     * isSelect has been flipped.
     */
    public interface OnItemClickCallback {
        void onAdd();

        void onSelect(CustomFaceBean bean);
    }
}
