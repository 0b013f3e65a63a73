/*
 * Lets the user pick images from the device gallery, or take a new photo, and hands the chosen
 * paths back to the caller as a string array under "images". A CursorLoader reads the MediaStore
 * image table newest-first, and the rows are grouped into per-folder albums plus a leading "所有图片"
 * album. Each album list starts with a camera entry. Selecting an album fills the grid through
 * ImageAdapter, whose selected-path list is the single record of the selection. The preview screen
 * and the camera return through onActivityResult, which either rewrites that selection or finishes
 * with a result.
 */
package com.fenvolin.lib.im.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.core.content.FileProvider;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.DisplayUtils;
import com.fenvolin.lib.im.util.others.FileUtil2;
import com.fenvolin.lib.im.util.others.StorageUtils2;
import com.fenvolin.lib.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片列表页
 */
public class ChooseImageActivity extends IMActivity
        implements View.OnClickListener, ImageAdapter.ImageSelectListener{

    /**
     * One shared instance is inserted at index 0 of every album's image list, so every grid starts
     * with the camera cell. Item clicks tell it apart only by type 1.
     */
    private static final ImageAdapter.ImageItem2 ALL_PHOTOS_ITEM = new ImageAdapter.ImageItem2();
    static {
        // type 1 marks the camera entry at the head of each album
        ALL_PHOTOS_ITEM.type = 1;
    }

    public static final int CHOOSE_MODE_SINGLE = 0;
    public static final int CHOOSE_MODE_MULTI = 1;

    public static final int REQUEST_CODE_CAMERA = 1;

    private GridView imageGrid;
    private ImageAdapter imageAdapter;
    private AlbumAdapter albumAdapter;

    private List<AlbumAdapter.Album> albums = new ArrayList<>();

    private View loadingContainer;

    private View actionBar;

    private View menuLayout;
    private ListView albumMenu;

    private TextView completeButton;
    private TextView previewButton;
    private TextView albumNameView;
    private TextView titleView;

    private AlbumAdapter.Album currentAlbum;

    /**
     * Upper limit on multi-selection from the "max_count" extra. A value of 0 or less means no
     * limit, both in onItemSelected and in the title counter.
     */
    private int maxCount = 0;
    private int mode = 0;

    /**
     * Stays false until the first cursor has been turned into albums, so a later cursor delivery
     * does not add the same folders again.
     */
    private boolean imagesLoaded = false;

    private File cameraFile;
    /**
     * Kept separately from cameraFile because onCreate restores it from the saved state, and
     * onActivityResult reads it after the camera returns.
     */
    private String cameraFilePath;

    private Logger logger = IMUtils.getDefaultLogger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        logger.d("choose,on create");

        if (savedInstanceState != null) {
            logger.d("choose,on create,but saveInstanceState is not null");
            // Restores the path of a photo whose capture was started before the activity was
            // recreated, so the camera result can still be delivered.
            cameraFilePath = savedInstanceState.getString("cameraFilePath");
        }

        maxCount = getIntent().getIntExtra("max_count", 0);
        mode = getIntent().getIntExtra("mode", CHOOSE_MODE_SINGLE);

        setContentView(R.layout.lib_im_choose_image_activity);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImageActivity.this.finish();
            }
        });

        completeButton = findViewById(R.id.complete);
        completeButton.setOnClickListener(this);

        loadingContainer = findViewById(R.id.ly_loading_container);
        titleView = findViewById(R.id.title);
        actionBar = findViewById(R.id.action_bar);

        View albumLayout = findViewById(R.id.ablum_layout);
        albumLayout.setOnClickListener(this);
        albumNameView = albumLayout.findViewById(R.id.ablumn_name);

        previewButton = actionBar.findViewById(R.id.preview);
        previewButton.setOnClickListener(this);

        imageGrid = findViewById(R.id.images);

        // Only shows the loading view and starts loader 1. Albums and grid items arrive later
        // through loaderCallbacks.
        loadImages();

        menuLayout = findViewById(R.id.menu_layout);
        menuLayout.setOnClickListener(this);
        albumMenu = menuLayout.findViewById(R.id.menu);
        albumAdapter = new AlbumAdapter(this, albums);
        albumMenu.setAdapter(albumAdapter);

        // The grid starts empty. buildImageList fills it only while the adapter is still empty.
        List<ImageAdapter.ImageItem2> list = new ArrayList<>();

        imageAdapter = new ImageAdapter(this, list, mode);
        imageAdapter.setImageSelectListener(this);
        imageGrid.setAdapter(imageAdapter);

        albumMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumAdapter.Album album = (AlbumAdapter.Album) albumAdapter.getItem(position);
                selectAlbum(album);
                hideAlbumMenu();
            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 is the shared camera entry at position 0. Every other cell opens the
                // full-album preview at its position.
                int type = imageAdapter.getImageItem(position).type;
                if (type == 1) {
                    openCamera();
                } else {
                    previewImage(position);
                }
            }
        });
    }

    /** 这一页自己设内容（选图布局），不用 IMActivity 的内容区 */
    @Override
    public void createContentView(ViewGroup contentView) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ablum_layout) {
            // While the loading view is showing, the album list is not built yet, so the album
            // menu cannot be opened.
            if (loadingContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            if (menuLayout.getVisibility() == View.VISIBLE) {
                hideAlbumMenu();
            } else {
                showAlbumMenu();
            }
        } else if (id == R.id.menu_layout) {
            hideAlbumMenu();
        } else if (id == R.id.complete) {
            completeSelection();
        } else if (id == R.id.preview) {
            openPreview();
        }
    }

    @Override
    public void onBackPressed() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideAlbumMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Formats the counter shown in both the title and the complete button, and enables the preview
     * and complete buttons only when something is selected. With 2 selected and maxCount 9 the
     * suffix is "(2/9)". With maxCount 0 it is "(2)", and with nothing selected it is empty.
     */
    private void refreshSelectionState() {
        int size = imageAdapter.getSelectedImages().size();
        String s = "";
        if (size > 0) {
            s += "(" + size + (maxCount > 0 ? "/" + maxCount : "") + ")";
            previewButton.setEnabled(true);
            previewButton.setTextColor(getResources().getColor(R.color.im_preview_light));
            completeButton.setEnabled(true);
            completeButton.setTextColor(getResources().getColor(R.color.im_standar_color));
        } else {
            previewButton.setEnabled(false);
            previewButton.setTextColor(getResources().getColor(R.color.im_preview_light_transparent));
            completeButton.setEnabled(false);
            completeButton.setTextColor(getResources().getColor(R.color.im_standar_color_transparent));
        }
        titleView.setText("选择图片" + s);
        previewButton.setText("预览");
        completeButton.setText("完成" + s);
    }

    private void showAlbumMenu() {
        menuLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lib_im_choose_image_menu_open_alpah));
        albumMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lib_im_choose_image_menu_open));
        menuLayout.setVisibility(View.VISIBLE);
    }

    private void hideAlbumMenu() {
        menuLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lib_im_choose_image_menu_close_alpah));
        albumMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lib_im_choose_image_menu_close));
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the adapter's selected paths into an array in selection order and returns them. An
     * empty selection only shows a toast and keeps the page open.
     */
    private void completeSelection() {
        if (imageAdapter.getSelectedImages().size() == 0) {
            Toast.makeText(this, "请选择一张图片", Toast.LENGTH_SHORT).show();
        } else {
            String[] images = new String[imageAdapter.getSelectedImages().size()];
            for (int i = 0; i < imageAdapter.getSelectedImages().size(); i++) {
                images[i] = imageAdapter.getSelectedImages().get(i);
            }
            returnResult(images, false);
        }
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * The fromCamera flag does not change the result. Callers always receive only the "images"
     * array with RESULT_OK, and the activity finishes.
     */
    protected void returnResult(String[] images, boolean fromCamera) {
        Intent intent = new Intent();
        intent.putExtra("images", images);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the path is saved, because onCreate reads it back into cameraFilePath for the
        // camera result.
        if (cameraFile != null) {
            outState.putString("cameraFilePath", cameraFile.getPath());
        }
        super.onSaveInstanceState(outState);
    }

    private void openCamera() {
        if (!StorageUtils2.isExternalStorageMounted()) {
            Toast.makeText(this, "存储卡不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        // The file name is the current time in milliseconds plus ".jpg", created in the camera
        // directory. A null file means it could not be created, and the camera is not started.
        cameraFile = FileUtil2.createFile(StorageUtils2.getCameraDirectory(this), System.currentTimeMillis() + ".jpg");
        if (cameraFile == null) {
            Toast.makeText(this, "拍照服务不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        cameraFilePath = cameraFile.getPath();

        if (StorageUtils2.hasEnoughFreeSpace()) {
            Toast.makeText(this, "存储空间太小，无法使用照相机功能", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri fileUri = Uri.fromFile(cameraFile);

        // from API 24 on, the camera gets a content URI through the FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, getPackageName()+".im.fileprovider", cameraFile);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // These grant flags let the camera app write into the content URI handed over through the
        // FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Previews only the current selection. The paths travel through the static PreviewImageHolder,
     * not through the intent, and request code 2 brings the result back.
     */
    private void openPreview() {
        if (imageAdapter.getSelectedImages().size() == 0) {
            return;
        }

        String[] images = new String[imageAdapter.getSelectedImages().size()];
        for (int i = 0; i < imageAdapter.getSelectedImages().size(); i++) {
            images[i] = imageAdapter.getSelectedImages().get(i);
        }
        PreviewImageHolder.clear();
        PreviewImageHolder.setImages(images);

        Intent intent = new Intent(this, IMPreviewActivity.class);
        intent.putExtra("max_count", maxCount);
        intent.setAction("selected_photo_preview");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result is handled only here and does not reach super. On success the photo path
        // alone is returned as a one-element array.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(cameraFilePath)) {
                    logger.d("choose,on ActivityResult, enter camera");
                    returnResult(new String[] { cameraFilePath }, true);
                }
            }
        } else {
            // Request code 2 is the preview screen. RESULT_OK replaces the whole selection with
            // the array it returns and redraws the grid. Result code -2 finishes straight away
            // with the images the preview sent back.
            if (requestCode == 2) {
                if (resultCode == RESULT_OK) {
                    String[] images = data.getStringArrayExtra("images");
                    imageAdapter.getSelectedImages().clear();
                    if (images != null) {
                        for (String i : images) {
                            imageAdapter.addSelectedImage(i);
                        }
                    }
                    imageAdapter.notifyDataSetInvalidated();
                    refreshSelectionState();
                } else if (resultCode == -2) {
                    String[] images = data.getStringArrayExtra("images");
                    if (images != null) {
                        returnResult(images, false);
                    }
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loader id 1 must match the check in onCreateLoader. Otherwise onCreateLoader returns null.
     */
    private void loadImages() {
        loadingContainer.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(1, null, loaderCallbacks);
    }

    /**
     * Shows an album in the grid. The existing adapter is cleared and refilled with the album's
     * list, which already begins with the camera entry. Scrolling back to the top is posted so it
     * runs after the grid has taken in the new data.
     */
    private void selectAlbum(AlbumAdapter.Album album) {
        List<ImageAdapter.ImageItem2> list = album.images;
        if (imageAdapter == null) {
            list = new ArrayList<>();
            list.addAll(album.images);
            imageAdapter = new ImageAdapter(this, list, mode);
            imageAdapter.setImageSelectListener(this);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageAdapter.clearImages();
            if (list != null) {
                imageAdapter.addImages(list);
            }
        }
        imageGrid.post(new Runnable() {
            @Override
            public void run() {
                imageGrid.setSelection(0);
            }
        });
        currentAlbum = album;
        albumNameView.setText(album.name);
        albumAdapter.setSelectedAlbum(album);
    }

    /**
     * In multi mode, a tap on a selected path removes it. Adding is refused with a toast once
     * maxCount is reached. In single mode the tapped path is added and the page returns at once
     * through completeSelection.
     */
    @Override
    public void onItemSelected(View v, int position) {
        ImageAdapter.ImageItem2 item = imageAdapter.getImageItem(position);
        if (mode == CHOOSE_MODE_MULTI) {
            if (imageAdapter.getSelectedImages().contains(item.path)) {
                v.setSelected(false);
                imageAdapter.getSelectedImages().remove(item.path);
                refreshSelectionState();
            } else if (maxCount > 0 && imageAdapter.getSelectedImages().size() >= maxCount) {
                Toast.makeText(this, "最多可选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                imageAdapter.getSelectedImages().add(item.path);
                v.setSelected(true);
                refreshSelectionState();
            }
        } else {
            imageAdapter.getSelectedImages().add(item.path);
            completeSelection();
        }
    }

    /**
     * Builds the preview array without the camera entry and maps the grid position into it. For
     * the grid [camera, A, B, C], tapping position 2 fills the array with A and B before i reaches
     * 2. So pos becomes 1, which points at B in [A, B, C]. The array length is size minus one,
     * which counts exactly one camera entry per album.
     */
    private void previewImage(int position) {
        List<ImageAdapter.ImageItem2> datas = imageAdapter.getImages();
        int pos = position;
        if (datas.size() > 0) {
            String[] images = new String[datas.size() - 1];
            int j = 0;
            for (int i = 0; i < datas.size(); i++) {
                ImageAdapter.ImageItem2 item = datas.get(i);
                if (i == position) {
                    pos = j;
                }
                if (item.type == 1) {
                    continue;
                }
                images[j] = item.path;
                j++;
            }
            PreviewImageHolder.clear();
            PreviewImageHolder.setImages(images);

            Intent intent = new Intent(this, IMPreviewActivity.class);
            intent.putExtra("index", pos);
            intent.putExtra("max_count", maxCount);
            intent.putStringArrayListExtra("images_selected", (ArrayList<String>) imageAdapter.getSelectedImages());
            intent.setAction("all_photo_preview");
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Feeds MediaStore image rows into buildImageList. The PROJECTION indexes are used by
     * position: 0 is the file path, 1 the display name, and 2 the modification date used for
     * sorting.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        private final String[] PROJECTION = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns._ID
        };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                // The list is sorted by modification date, newest first, so the first row in each
                // folder is that folder's newest image.
                return new CursorLoader(ChooseImageActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, PROJECTION[2] + " DESC");
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            buildImageList(loader, c);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            logger.d("image:choose loadcursor onreset");
        }

        /**
         *
         * 填充图片列表、文件夹列表,然后初始化并set到对应的adapter中,再notifydatasetchange
         */
        public void buildImageList(Loader<Cursor> loader,Cursor cursor){
            // Runs only while the image adapter is still empty, so a repeated delivery does not
            // rebuild a grid that is already filled. An empty cursor skips the build but still
            // hides the loading view through updateViewsAfterLoad.
            if (cursor == null) {
                return;
            }
            logger.d("image:choose loadcursor finish");
            if (imageAdapter.isEmpty()) {
                List<ImageAdapter.ImageItem2> list = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                        long time = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[2]));

                        // A continue inside this do-while still runs cursor.moveToNext() in the
                        // condition, so rows with no path or an empty file are skipped without
                        // stopping the loop.
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }

                        File file = new File(path);
                        if (file.length() <= 0) {
                            continue;
                        }

                        ImageAdapter.ImageItem2 image = new ImageAdapter.ImageItem2();
                        image.path = path;
                        image.name = name;
                        image.dateModified = time;
                        list.add(image);

                        if (!imagesLoaded) {
                            File folder = file.getParentFile();
                            AlbumAdapter.Album parentFolder = new AlbumAdapter.Album(
                                    folder.getName(), folder.getAbsolutePath());
                            // The cover is set on the new Album object. That object is kept only
                            // when its folder is new, so each folder's cover is its first image,
                            // which is the newest one.
                            parentFolder.cover = image;
                            // Lookup goes through Album's equals. A row whose folder compares
                            // equal to an existing album is appended to that album's list instead
                            // of creating a second entry.
                            if (!albums.contains(parentFolder)) {
                                List<ImageAdapter.ImageItem2> imageList = new ArrayList<>();
                                imageList.add(image);
                                parentFolder.images = imageList;
                                albums.add(parentFolder);
                            } else {
                                AlbumAdapter.Album temp = albums.get(albums.indexOf(parentFolder));
                                temp.images.add(image);
                            }
                        }
                    } while (cursor.moveToNext());
                    buildAlbums();
                    logger.d("image:choose loadcursor imageAdapter setData");
                    imageAdapter.setImages(list);
                    logger.d("image:choose loadcursor ablumAdapter setData");
                    albumAdapter.setAlbums(albums);
                    imagesLoaded = true;
                }
                logger.d("image:choose loadcursor begin to notify ui,only set ablum");
                updateViewsAfterLoad();
            }
        }
    };

    /**
     * Builds the leading "所有图片" album by concatenating the folders in the order they were first
     * seen, then puts the camera entry first in every list. Each folder's count is taken before
     * that insert, so it counts only real images.
     */
    private void buildAlbums() {
        AlbumAdapter.Album allAlbums = new AlbumAdapter.Album("所有图片", "");
        allAlbums.images = new ArrayList<>();
        List<ImageAdapter.ImageItem2> imageList;
        for (AlbumAdapter.Album folder : albums) {
            imageList = folder.images;
            folder.count = imageList.size();
            allAlbums.images.addAll(imageList);
            imageList.add(0, ALL_PHOTOS_ITEM);
        }

        albums.add(0, allAlbums);

        if (allAlbums.images.size() > 0) {
            // The cover is taken before the camera entry is added. It is the first image of the
            // first folder, which is the newest image overall.
            allAlbums.cover = allAlbums.images.get(0);
            allAlbums.count = allAlbums.images.size();
        }

        allAlbums.images.add(0, ALL_PHOTOS_ITEM);
    }

    private void updateViewsAfterLoad() {
        // Posted to the main thread so the view changes run outside the loader callback. The null
        // check covers a post that runs after onDestroy has set albums to null.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (albums == null) {
                    return;
                }
                loadingContainer.setVisibility(View.GONE);
                menuLayout.setVisibility(View.GONE);

                ViewGroup.LayoutParams params = albumMenu.getLayoutParams();
                if (params != null) {
                    // The album menu is as tall as its rows, but never more than two thirds of the
                    // screen. For example, 5 albums at 60 px each give 300 px. With a 1920 px
                    // screen the cap is 1280 px, so the height is 300 px.
                    params.height = Math.min(
                            (albums == null ? 0 : albums.size()) * getResources().getDimensionPixelSize(R.dimen.im_album_height),
                            DisplayUtils.getScreenHeight(ChooseImageActivity.this) * 2 / 3);
                    albumMenu.setLayoutParams(params);
                }
                if (albums.size() > 0) {
                    // Index 0 is the "所有图片" album that buildAlbums inserted, so the grid opens on
                    // all images.
                    selectAlbum(albums.get(0));
                }
                refreshSelectionState();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops loader 1 before the albums list is cleared and set to null. The shared preview
        // holder is emptied as well, because it outlives this activity.
        getSupportLoaderManager().destroyLoader(1);
        if (albums != null) {
            albums.clear();
        }
        albums = null;

        PreviewImageHolder.clear();

        super.onDestroy();
    }
}
