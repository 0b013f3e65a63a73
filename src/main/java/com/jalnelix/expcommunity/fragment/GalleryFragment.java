/*
 * Lets the user pick a photo from the device's external image store and returns its file path to
 * the activity that opened the picker. A CursorLoader with id 1101 queries each image's path, id
 * and orientation, newest first by date taken. A loading dialog shows while the query runs and is
 * dismissed when the cursor arrives. Each grid cell shows a square thumbnail a quarter of the
 * screen width wide. A tap sets RESULT_OK with "choose_image_url", plus the "position" extra if
 * the launching intent carried one, then finishes the activity. When the view goes away, the
 * loader is destroyed and image memory is released.
 */
package com.jalnelix.expcommunity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.fenvolin.compat.BaseFragment;
import com.jalnelix.expcommunity.R;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.lib.utils.ImageUtils;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 相册选择器。
 * <p/>
 * 点击图片后把图片路径作为结果返回给调用方。
 */
public class GalleryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    private GridView gridView;
    private CursorAdapter adapter;
    private ImageButton backButton;//返回键
    private LoadingDialog progressDialog;
    /**
     * -10 marks that the launching intent had no "position" extra; only other values are echoed
     * back in the result.
     */
    private int selectedPosition;
    /**
     * A quarter of the screen width; for example, a 1080 px wide screen gives 270 px cells.
     */
    private int thumbSize = 0;


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw-typed loader callback; the data is cast to Cursor and handed to the adapter.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_gallery_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectedPosition = getActivity().getIntent().getIntExtra("position", -10);
        gridView = view.findViewById(R.id.wdb_gallery);
        backButton = view.findViewById(R.id.wdb_back);
        adapter = new GalleryAdapter(getActivity(), null, false);
        gridView.setAdapter(adapter);
        thumbSize = ToastUtils2.getScreenWidth(getActivity()) / 4;
        // Loader id 1101 must match the case in onCreateLoader and the destroyLoader call in
        // onDestroyView.
        getLoaderManager().initLoader(1101, null, this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog still on screen before the view is torn down.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Destroying loader 1101 stops further loader callbacks once the view is gone.
        getLoaderManager().destroyLoader(1101);
        //内存回收
        ImageUtils.releaseMemory();
        ImageUtils.cancelPendingLoads();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No loader is created while the fragment is detached.
        if (isDetached()) {
            return null;
        }
        // A dialog from an earlier onCreateLoader call is dismissed first, so two are never shown
        // at once.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage("正在加载相册");
        progressDialog.show();
        switch (id) {
            case 1101:
                String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION};
                // CursorAdapter needs the _ID column; DATA supplies the file path read in
                // bindView.
                return new CursorLoader(ToastUtils2.getContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        }
        return null;
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor swaps in the new cursor and closes the one it replaces.
        adapter.changeCursor(cursor);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (isVisible() && getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMessage("正在加载相册");
        }
        // Drops the adapter's reference to the reset cursor so it is no longer read.
        adapter.changeCursor(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wdb_back) {
            this.getActivity().finish();
        }
    }

    private class GalleryAdapter extends CursorAdapter {

        public GalleryAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent; bindView then sets the image's width and height directly.
            View itemView = View.inflate(context, R.layout.wdb_gallery_item, null);
            ViewHolder holder = new ViewHolder();
            holder.image = (WdImageView) itemView.findViewById(R.id.wdb_picture);
            itemView.setTag(holder);
            return itemView;
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor == null) {
                return;
            }
            try {
                final ViewHolder holder = (ViewHolder) view.getTag();
                if (holder == null) {
                    return;
                }
                final String path;
                //加载缩略图
                int pathPos = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The path is read only when the column index is below the column count; otherwise
                // the cell is left unbound.
                if (pathPos < cursor.getColumnCount()) {
                    path = cursor.getString(pathPos);
                } else {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("file://").append(path);
                // Forces the cell to a thumbSize square, changing the layout params only when they
                // differ.
                if (holder.image.getLayoutParams().width != thumbSize) {
                    holder.image.getLayoutParams().width = thumbSize;
                }
                if (holder.image.getLayoutParams().height != thumbSize) {
                    holder.image.getLayoutParams().height = thumbSize;
                }
                ImageUtils.load(holder.image, sb.toString(), thumbSize, thumbSize);

                // A new listener is attached on every bind, so a recycled view picks its current
                // row's path.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("choose_image_url", path);
                        // The position is returned only if the launching intent supplied one, so a
                        // -10 sentinel is never sent back.
                        if (selectedPosition != -10) {
                            intent.putExtra("position", selectedPosition);
                        }
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
            } catch (Exception e) {
                // A failure while binding one cell is logged and leaves that cell unbound, without
                // stopping the grid.
                e.printStackTrace();
            }

        }
    }


    /**
     * Caches the image view; it is set as the item tag in newView and read back in bindView.
     */
    private static class ViewHolder {
        public WdImageView image;
    }

}
