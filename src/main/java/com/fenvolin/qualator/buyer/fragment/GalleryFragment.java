/*
 * Shows the device's images in a grid, newest first by date taken, and returns the tapped image's
 * file path to the calling activity. onViewCreated builds an adapter with no cursor and starts a
 * loader; onCreateLoader shows a loading dialog and queries MediaStore; onLoadFinished passes the
 * cursor through handleCursor, which hands it to the adapter and closes the dialog. onLoaderReset
 * empties the adapter. The adapter binds each row's file path into a square cell, and a tap sets
 * RESULT_OK with the extra "choose_image_url" before finishing. onDestroyView dismisses the
 * dialog, destroys the loader and clears the image memory cache.
 */
package com.fenvolin.qualator.buyer.fragment;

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

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.BuyerDialog;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.qualator.wdimage.imagelib.util.WdImageCacheManager;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 图库页面
 */
public class GalleryFragment extends DefaultFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener{

    /**
     * The same id is used by initLoader, the switch in onCreateLoader and destroyLoader; any other
     * id makes onCreateLoader return null.
     */
    private static final int IMAGE_LOADER_ID = 1101;
    private GridView          gridView;
    private ImageButton       backButton;
    private CursorAdapter     adapter;
    private BuyerDialog loadingDialog;
    /**
     * Cell edge in pixels; it stays 0 until onViewCreated sets it.
     */
    private int           itemSize           = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        return inflater.inflate(R.layout.wdb_gallery_layout,container,false);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        gridView = view.findViewById(R.id.wdb_gallery);
        backButton = view.findViewById(R.id.wdb_back);
        // Starts with a null cursor, so the grid stays empty until onLoadFinished supplies rows.
        adapter = new GalleryAdapter(getActivity(),null,false);
        gridView.setAdapter(adapter);
        // A quarter of the screen width with integer division, e.g. 1080 / 4 = 270, which gives
        // four square cells per row.
        itemSize = AppUtil.getScreenWidth(getActivity()) / 4;

        // 加载图片
        getLoaderManager().initLoader(IMAGE_LOADER_ID,null,this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The reference is cleared so a dialog is not kept after its view is gone.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // If the loader had already delivered data, LoaderManager then calls onLoaderReset, which
        // sets the adapter's cursor to null.
        getLoaderManager().destroyLoader(IMAGE_LOADER_ID);
        // Frees the image library's in-memory cache once the grid that filled it is gone.
        WdImageCacheManager.getInstance().clearMemoryCaches();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id,Bundle args){
        // A detached fragment gets no loader and no dialog.
        if(isDetached()){
            return null;
        }
        // Any earlier dialog is dismissed before a new one replaces the reference, so only one
        // loading dialog is on screen.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = new BuyerDialog(getActivity());
        loadingDialog.showLoading("正在加载相册");
        switch(id){
        case IMAGE_LOADER_ID:
            // bindView reads the file path from the DATA column.
            String[] projection = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID,MediaStore.Images.Media.ORIENTATION};
            // There is no selection, so every external image row is returned, sorted by DATE_TAKEN
            // descending so the newest photos come first.
            return new CursorLoader(AppUtil.getAppContext(),MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,null,null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
        default:
            return null;
        }
    }

    public void handleCursor(Loader<Cursor> loader,Cursor cursor){
        // changeCursor closes the previous cursor, if there was one.
        adapter.changeCursor(cursor);
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadFinished(Loader loader,Object data){
        // With the raw LoaderCallbacks type the data arrives as Object and is cast to Cursor here.
        handleCursor(loader,(Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader){
        // A new dialog is shown only while the fragment is visible and its activity is still
        // running, because the dialog needs a live window.
        if(isVisible() && getActivity() != null && !getActivity().isFinishing()){

            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            loadingDialog = new BuyerDialog(getActivity());
            loadingDialog.showLoading("正在加载相册");
        }
        // Runs even when no dialog was shown, so the adapter drops the cursor the loader is
        // releasing.
        adapter.changeCursor(null);
    }

    @Override
    public void onClick(View v){
        // Only the back button is handled; it finishes without setting a result, so the caller
        // gets the default RESULT_CANCELED.
        switch(v.getId()){
        case R.id.wdb_back:
            getActivity().finish();
            break;
        default:
            break;
        }
    }

    private class GalleryAdapter extends CursorAdapter{

        public GalleryAdapter(Context context,Cursor c,boolean autoRequery){
            super(context,c,autoRequery);
        }

        @Override
        public View newView(Context context,Cursor cursor,ViewGroup parent){
            View view = View.inflate(context,R.layout.wdb_gallery_item,null);
            // The holder is stored in the tag so bindView can reach the image view without a
            // lookup for each row.
            ImageHolder holder = new ImageHolder();
            holder.picture = (WdImageView) view.findViewById(R.id.wdb_picture);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view,Context context,Cursor cursor){
            if(cursor == null){
                return;
            }
            try{
                ImageHolder holder = (ImageHolder) view.getTag();
                if(holder == null){
                    return;
                }
                final String path;
                // The row is skipped when the index is not below the column count.
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if(column_index < cursor.getColumnCount()){
                    path = cursor.getString(column_index);
                }else{
                    return;
                }
                StringBuilder builder = new StringBuilder("file://").append(path);
                // Forces each cell to itemSize by itemSize, writing the params only when they
                // differ.
                if(holder.picture.getLayoutParams().width != itemSize){
                    holder.picture.getLayoutParams().width = itemSize;
                }
                if(holder.picture.getLayoutParams().height != itemSize){
                    holder.picture.getLayoutParams().height = itemSize;
                }
                holder.picture.load(builder.toString());
                // A new listener is set on every bind and captures this row's final path, so a
                // recycled cell returns the row it currently shows.
                holder.picture.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v){
                        Intent intent = new Intent();
                        intent.putExtra("choose_image_url",path);
                        getActivity().setResult(Activity.RESULT_OK,intent);
                        getActivity().finish();
                    }
                });
            }catch(Exception e){
                // Any failure while binding only prints the stack trace and leaves the cell as it
                // was.
                e.printStackTrace();
            }

        }
    }

    /**
     * View holder kept in each cell's tag by newView.
     */
    private static class ImageHolder{

        public WdImageView picture;
    }
}
