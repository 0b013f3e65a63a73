/*
 * Lets the user pick images from the device's media store, either one at a time or several up to
 * an optional cap, or take a new photo, and returns the chosen file paths to the caller as a
 * string list under IMAGE_CHOOSE_COMPLETE_KEY. onCreate wires the views and starts a cursor
 * loader. onLoadFinished builds a flat image list and a per-folder album list, addCamera puts an
 * all-images album first and a camera tile in front of every album's images, and notifyUI then
 * shows the first album. The selection lives in the image adapter's selected-path list, which
 * onItemSelected, the preview result and resetSelectedCount all read or change. Previews go
 * through SelectScanImageActivity with paths handed over in IMDataTransfer, and camera shots go to
 * a temp file whose path survives recreation through the saved state.
 */
package com.fenvolin.lib.im.ui.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenvolin.lib.im.IMFileProvider;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.IMDataTransfer;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.DeviceUtils2;
import com.fenvolin.lib.im.util.others.FileUtil2;
import com.fenvolin.lib.im.util.others.StorageUtils2;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMChooseImageActivity extends IMActivity implements View.OnClickListener, ImageSelectorAdapter.ImageSelectorClickListener {
	/**
	 * Request code for the capture intent launched in requestCamera and matched in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_CAMERA = 1;
	
	/**
	 * Values of the "mode" intent extra: single mode returns on the first tap, multi mode toggles
	 * a selection.
	 */
	public static final int CHOOSE_MODE_SINGLE = 0;
	public static final int CHOOSE_MODE_MULTI = 1;
	public static final String IMAGE_CHOOSE_COMPLETE_KEY = "choose_images";
	private static final int REQUEST_CODE_PREVIEW = 2;
	private static final int LOADER_ALL = 1;
	/**
	 * One shared marker entry with type 1, the value the grid click and allPhotoPreview treat as
	 * the camera tile; this same instance is inserted at index 0 of every album's list.
	 */
	private static final ImageSelectorAdapter.ImageInfo CAMERA_IMAGE_INFO;
	static {
		CAMERA_IMAGE_INFO = new ImageSelectorAdapter.ImageInfo();
		CAMERA_IMAGE_INFO.type = 1;
	}

	private View mActionBar;
	private View mAblumMenuLayout;
	private GridView mGridView;
	private ListView listView;
	private View mLoadingView;
	private TextView mAblumNameView;
	private TextView mCompleteView;
	private TextView mPreviewView;

	/**
	 * Set when a capture file is created; its path is what onSaveInstanceState writes to the
	 * bundle.
	 */
	private File mCameraTempFile;
	/**
	 * Path handed to the camera, restored from the saved bundle so a result arriving after the
	 * activity was recreated can still be returned.
	 */
	private String mCameraTempPath;
	/**
	 * Zero or less means there is no upper limit on selections.
	 */
	private int mChooseMaxCount = 0;
	private int mChooseMode = CHOOSE_MODE_SINGLE;

	private ImageSelectorAdapter mImagedapter;
	private AblumAdapter mAblumAdapter;

	/**
	 * Albums keyed by parent folder; once loading ends, index 0 is the all-images album.
	 */
	private List<AblumAdapter.AblumInfo> mAblums = new ArrayList<AblumAdapter.AblumInfo>();
	private AblumAdapter.AblumInfo mCurrentAblum;
	
	/** 是否已经生成过文件夹 */
	private boolean hasFolderGened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is added to the window, so this runs
		// ahead of super.onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ImLog.debug("choose,on create");
		// Recreated from saved state: recover the pending camera file path so onActivityResult can
		// still return the photo.
		if (savedInstanceState != null){
			ImLog.debug("choose,on create,but saveInstanceState is not null");
			mCameraTempPath = savedInstanceState.getString("cameraFilePath");
		}
		mChooseMaxCount = getIntent().getIntExtra("max_count", 0);
		mChooseMode = getIntent().getIntExtra("mode", CHOOSE_MODE_SINGLE);

		mCompleteView = findViewById(R.id.complete);
		mCompleteView.setOnClickListener(this);
		mLoadingView = findViewById(R.id.ly_loading_container);
		mActionBar = findViewById(R.id.action_bar);
        View ablumLayout = findViewById(R.id.ablum_layout);
        ablumLayout.setOnClickListener(this);
        mAblumNameView = ablumLayout.findViewById(R.id.ablumn_name);

        mPreviewView = mActionBar.findViewById(R.id.preview);
        mPreviewView.setOnClickListener(this);

        mGridView = findViewById(R.id.images);

        // Shows the loading overlay, which stays up until notifyUI hides it after the cursor is
        // delivered.
        loadImages();

        mAblumMenuLayout = findViewById(R.id.menu_layout);
        mAblumMenuLayout.setOnClickListener(this);

		listView = mAblumMenuLayout.findViewById(R.id.menu);
		mAblumAdapter = new AblumAdapter(this, this.mAblums);
		listView.setAdapter(mAblumAdapter);
		List<ImageSelectorAdapter.ImageInfo> imageInfos = new ArrayList<ImageSelectorAdapter.ImageInfo>();
		// Starts with an empty list; onLoadFinished fills it and setAblum swaps its contents per
		// album.
		mImagedapter  = new ImageSelectorAdapter(this, imageInfos, mChooseMode);
		mImagedapter.setImageSelectorClickListener(this);
		mGridView.setAdapter(mImagedapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AblumAdapter.AblumInfo ablum = (AblumAdapter.AblumInfo) mAblumAdapter.getItem(position);
				setAblum(ablum);
				hideAblumMenu();
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageSelectorAdapter.ImageInfo  imageInfo = (ImageSelectorAdapter.ImageInfo)mImagedapter.getItem(position);
				// Type 1 is the camera tile at the head of each album; any other cell opens the
				// full-album preview at its position.
				if(imageInfo.type == 1){
					camera();
				} else {
					allPhotoPreview(position);
				}
			}
		});
	}

	@Override
	public void createContentView(ViewGroup container) {
		LayoutInflater.from(this).inflate(R.layout.lib_im_select_image_inner, container);
		LayoutInflater.from(this).inflate(R.layout.lib_im_select_image_title, getToolBar());
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ablum_layout) {
			// The album toggle is ignored while loading, because the album list is not built yet.
			if(mLoadingView.getVisibility() == View.VISIBLE){
				return;
			}
			if(mAblumMenuLayout.getVisibility() == View.VISIBLE){
				hideAblumMenu();
			} else {
				showAblumMenu();
			}
		} else if (id == R.id.menu_layout) {
			hideAblumMenu();
		} else if (id == R.id.complete) {
			complete();
		} else if (id == R.id.preview) {
			preview();
		}
	}

	@Override
    public void onBackPressed() {
        // Back closes an open album menu first instead of leaving the screen.
        if(mAblumMenuLayout.getVisibility() == View.VISIBLE){
        	hideAblumMenu();
        } else {
            super.onBackPressed();
        }
    }

	/**
	 * Syncs the preview and complete buttons with the selection size: 3 selected with a cap of 9
	 * shows "完成(3/9)", with no cap "完成(3)", and with none selected both buttons are disabled and
	 * drawn in the faded colors.
	 */
	private void resetSelectedCount() {
		int selectedCount = mImagedapter.getSelectedImages().size();
        String text = "";
        if (selectedCount > 0) {
            text = "(" + selectedCount + (mChooseMaxCount > 0 ? "/" + mChooseMaxCount : "") + ")";
            mPreviewView.setEnabled(true);
            mPreviewView.setTextColor(getResources().getColor(R.color.im_preview_light));
            mCompleteView.setEnabled(true);
            mCompleteView.setTextColor(getResources().getColor(R.color.im_standar_color));
        }else{
        	mPreviewView.setEnabled(false);
        	mPreviewView.setTextColor(getResources().getColor(R.color.im_preview_light_transparent));
        	mCompleteView.setEnabled(false);
        	mCompleteView.setTextColor(getResources().getColor(R.color.im_standar_color_transparent));
        }
        mPreviewView.setText("预览");
        mCompleteView.setText("完成" + text);
	}

	private void showAblumMenu(){
		mAblumMenuLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lib_im_choose_image_menu_open_alpah));
		listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lib_im_choose_image_menu_open));
        mAblumMenuLayout.setVisibility(View.VISIBLE);
	}

	private void hideAblumMenu(){
        mAblumMenuLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lib_im_choose_image_menu_close_alpah));
        listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lib_im_choose_image_menu_close));
        mAblumMenuLayout.setVisibility(View.GONE);
	}

	/**
	 * Copies the adapter's selected paths into an array and returns them as the result; an empty
	 * selection only shows a toast. Single mode also reaches this from onItemSelected right after
	 * adding the tapped path.
	 */
	private void complete(){
		if (mImagedapter.getSelectedImages().isEmpty()) {
            Toast.makeText(this, "请选择一张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
			String[] images = new String[mImagedapter.getSelectedImages().size()];
			for (int i = 0; i < mImagedapter.getSelectedImages().size(); i++) {
				images[i] = mImagedapter.getSelectedImages().get(i);
			}
			onCompleted(images, false);
        }
	}

	public void onBack(View v){
		finish();
	}

	/**
	 * Packs the paths into the result intent under IMAGE_CHOOSE_COMPLETE_KEY and finishes; the
	 * isCamera flag does not change the result.
	 */
	protected void onCompleted(String[] folder, boolean isCamera){
		Intent data = new Intent();
        ArrayList<String> selectedImages = new ArrayList<String>();
        for (String image : folder) {
        	selectedImages.add(image);
        }
        data.putStringArrayListExtra(IMAGE_CHOOSE_COMPLETE_KEY, selectedImages);
        setResult(RESULT_OK, data);
        finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the pending capture file path so onCreate can restore it into mCameraTempPath.
		if (mCameraTempFile != null){
			outState.putString("cameraFilePath", mCameraTempFile.getPath());
		}
		super.onSaveInstanceState(outState);
	}

	private void camera() {
        if (!StorageUtils2.isExternalStorageMounted()) {
            Toast.makeText(this, "存储卡不可用", Toast.LENGTH_SHORT).show();
        } else {
            selectPicFromCameraSuccess();
        }
	}

	/**
	 * Creates a jpg named by the current time in milliseconds inside the camera directory, then
	 * asks for the CAMERA permission and launches the capture only once it is granted.
	 */
	private void selectPicFromCameraSuccess() {
		mCameraTempFile = FileUtil2.createFile(StorageUtils2.getCameraDirectory(this), System
                .currentTimeMillis()
                + ".jpg");
		if (mCameraTempFile == null) {
			Toast.makeText(this, "拍照服务不可用", Toast.LENGTH_SHORT).show();
		} else {
			if (StorageUtils2.hasEnoughFreeSpace()) {
				Toast.makeText(this, "存储空间太小，无法使用照相机功能", Toast.LENGTH_SHORT).show();
			} else {
				mWdPermission.request(new VDCommonPDefaultListener() {
					@Override
					public void onPermissionGranted() {
						requestCamera(IMChooseImageActivity.this,mCameraTempFile);
					}
				},new String[] { "android.permission.CAMERA" });
			}
		}
	}

	/**
	 * 启动相机拍照，照片输出到指定的临时文件
	 */
	private void requestCamera(Activity activity,File file) {
		// Stored before launching so onActivityResult knows where the photo was written.
		mCameraTempPath = file.getPath();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(activity,new File(mCameraTempPath)));
		activity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
	}

	//在Android N以下使用Uri.fromFile()在Android N以上使用Provider授权具体使用如下
	private Uri getUri(Context context, File file) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			return Uri.fromFile(file);
		} else {
			return IMFileProvider.getUriForFile(context, IMUtils.getFileProviderName(context), file);
		}
	}

	/**
	 * Previews only the current selection: earlier transfer data is cleared, the paths are put in
	 * IMDataTransfer, and the answer comes back under REQUEST_CODE_PREVIEW.
	 */
	private void preview() {
        if (mImagedapter.getSelectedImages().isEmpty()) {
            return;
        }
        String[] images = new String[mImagedapter.getSelectedImages().size()];
        for (int i = 0; i < mImagedapter.getSelectedImages().size(); i++) {
        	images[i] = mImagedapter.getSelectedImages().get(i);
        }

        IMDataTransfer.clear();
        IMDataTransfer.putData(images);
		Intent intent = new Intent(this, SelectScanImageActivity.class);
		intent.putExtra("max_count",mChooseMaxCount);
		intent.setAction("selected_photo_preview");
		startActivityForResult(intent,REQUEST_CODE_PREVIEW);
	}

	@Override
	protected boolean isRegisterKickReceiver() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful capture returns just the captured path as the final result; a canceled
		// capture leaves the chooser open.
		if(requestCode == REQUEST_CODE_CAMERA){
			if(resultCode == RESULT_OK && !TextUtils.isEmpty(mCameraTempPath)){
				ImLog.debug("choose,on ActivityResult, enter camera");
				String[] results = new String[]{mCameraTempPath};
				onCompleted(results,true);
			}
			return;
		}else if(requestCode == REQUEST_CODE_PREVIEW){
			if(resultCode == RESULT_OK){
				// On OK the preview's "images" array replaces the whole selection, then the grid
				// redraws and the buttons update.
				String[] results = data.getStringArrayExtra("images");
				mImagedapter.getSelectedImages().clear();
				if (results != null) {
					for (String str : results) {
						mImagedapter.addSelectedImages(str);
					}
				}
				mImagedapter.notifyDataSetInvalidated();
				resetSelectedCount();
			}else if(resultCode == -2){
				String[] results = data.getStringArrayExtra("images");
				if(results != null){
					onCompleted(results, false);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the loading overlay and starts, or reconnects to, loader LOADER_ALL, whose callbacks
	 * are mLoaderCallback.
	 */
	private void loadImages() {
		mLoadingView.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(LOADER_ALL, null, mLoaderCallback);
    }

	/**
	 * Replaces the grid's contents with the album's images, camera tile included, and marks the
	 * album as current in the header and the menu. The branch without an adapter copies the list
	 * into a new one instead of handing over the album's own list.
	 */
	private void setAblum(AblumAdapter.AblumInfo ablum) {
		List<ImageSelectorAdapter.ImageInfo> data = ablum.images;
		if(mImagedapter == null){
			List<ImageSelectorAdapter.ImageInfo> initData = new ArrayList<>();
			initData.addAll(data);
			mImagedapter = new ImageSelectorAdapter(this, initData, mChooseMode);
			mImagedapter.setImageSelectorClickListener(this);
			mGridView.setAdapter(mImagedapter);
		} else{
			mImagedapter.removeAll();
			if(data != null){
				mImagedapter.addData(data);
			}
		}
		// Posting defers the scroll to the top until the grid has taken in the new data.
		mGridView.post(new Runnable() {
			@Override
			public void run() {
				mGridView.setSelection(0);
			}
		});
        this.mCurrentAblum = ablum;
        mAblumNameView.setText(ablum.name);
        mAblumAdapter.setCurrentAblum(ablum);
	}

	@Override
	public void onItemSelected(View view,int index) {
		// In multi mode a tap toggles the path in the selection and refuses additions at the cap:
		// with max_count 9 and 9 chosen, a tenth tap only shows a toast. In single mode the path
		// is added and the result is returned at once.
		ImageSelectorAdapter.ImageInfo imageInfo = (ImageSelectorAdapter.ImageInfo)mImagedapter.getItem(index);
		if(mChooseMode == CHOOSE_MODE_MULTI){
			if (mImagedapter.getSelectedImages().contains(imageInfo.path)) {
				view.setSelected(false);
				mImagedapter.getSelectedImages().remove(imageInfo.path);
				resetSelectedCount();
		    } else {
		    	if(mChooseMaxCount > 0 && mImagedapter.getSelectedImages().size() >= mChooseMaxCount){
		    		Toast.makeText(IMChooseImageActivity.this,"最多可选择" + mChooseMaxCount + "张图片",Toast.LENGTH_SHORT).show();
		    	} else {
					mImagedapter.getSelectedImages().add(imageInfo.path);
					view.setSelected(true);
					resetSelectedCount();
		    	}
		    }
		}else{
			mImagedapter.getSelectedImages().add(imageInfo.path);
			complete();
		}
	}

	/**
	 * Builds the preview list from the current album without its camera entry and maps the tapped
	 * grid position to its index in that list.
	 */
	private void allPhotoPreview(int index) {
		List<ImageSelectorAdapter.ImageInfo> data = mImagedapter.getAdapterData();
        if (data.isEmpty()) {
            return;
        }
        int i = 0;
        // One slot fewer than the adapter list, because each album list carries one camera tile
        // from addCamera.
        String[] images = new String[data.size() - 1];
        int currentIndex = index;
        for(int m=0;m<data.size();m++){
        	ImageSelectorAdapter.ImageInfo imageInfo = data.get(m);
        	// currentIndex becomes the number of real images before the tapped cell: camera at 0
        	// and a tap on position 3 gives index 2.
        	if(m == index){
        		currentIndex = i;
        	}
        	if(imageInfo.type == 1){
        		continue;
        	}
        	images[i++] = imageInfo.path;
        }
        IMDataTransfer.clear();
        IMDataTransfer.putData(images);

		Intent intent = new Intent(this, SelectScanImageActivity.class);
		intent.putExtra("index",currentIndex);
		intent.putExtra("max_count",mChooseMaxCount);
		intent.putStringArrayListExtra("images_selected", (ArrayList<String>)mImagedapter.getSelectedImages());
		intent.setAction("all_photo_preview");
		startActivityForResult(intent,REQUEST_CODE_PREVIEW);
	}

	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Columns read for each row; index 2, DATE_MODIFIED, is also the sort key.
        private final String[] IMAGE_PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media._ID };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ALL) {
                // Queries all external images, newest modified first, so each album's list keeps
                // that order.
                CursorLoader cursorLoader = new CursorLoader(IMChooseImageActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null,
                        null, IMAGE_PROJECTION[2] + " DESC");
                return cursorLoader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
            if (data != null) {
            	ImLog.debug("image:choose loadcursor finish");
            	// A non-empty adapter means the grid was already filled, so any later delivery of
            	// the cursor is ignored.
            	if(!mImagedapter.isEmpty()){
            		return;
            	}
            	List<ImageSelectorAdapter.ImageInfo> imageInfos = new ArrayList<>();
        		int count = data.getCount();
        		if (count > 0) {
        			data.moveToFirst();
        			do{
        				String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
        				String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
        			    long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
        			    // Rows with no path, or whose file is empty or missing, are skipped;
        			    // File.length() returns 0 for a missing file.
        			    if(TextUtils.isEmpty(path)){
        			    	continue;
        			    }
        			    File file = new File(path);
        			    if(file.length() <= 0){
        			    	continue;
        			    }
        			    ImageSelectorAdapter.ImageInfo imageInfo = new ImageSelectorAdapter.ImageInfo();
        			    imageInfo.path = path;
        			    imageInfo.name = name;
        			    imageInfo.datetime = dateTime;
        				imageInfos.add(imageInfo);
        				// Groups images by parent folder. Whether an existing album receives the
        				// image depends on AblumInfo equality, and only a newly added album keeps
        				// the cover set here, so the first image met, the newest, stays the cover.
        				if(!hasFolderGened){
        					File parentFile = file.getParentFile();
        					String ablumName = parentFile.getName();
        					AblumAdapter.AblumInfo ablum = new AblumAdapter.AblumInfo(ablumName, parentFile.getAbsolutePath());
        					ablum.firstImage = imageInfo;
        					if (!mAblums.contains(ablum)) {
        						List<ImageSelectorAdapter.ImageInfo> images = new ArrayList<ImageSelectorAdapter.ImageInfo>();
        						images.add(imageInfo);
        						ablum.images = images;
        						mAblums.add(ablum);
        					} else {
        						mAblums.get(mAblums.indexOf(ablum)).images.add(imageInfo);
        					}
        				}
        			}while(data.moveToNext());
        			// Runs only when the cursor had rows; with none, the adapters stay empty and
        			// notifyUI still hides the loading view.
        			addCamera();
        			ImLog.debug("image:choose loadcursor imageAdapter setData");
        			mImagedapter.setData(imageInfos);
        			ImLog.debug("image:choose loadcursor ablumAdapter setData");
        			mAblumAdapter.setData(IMChooseImageActivity.this.mAblums);
        			hasFolderGened = true;
        		}
        		ImLog.debug("image:choose loadcursor begin to notify ui,only set ablum");
        		notifyUI();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        	ImLog.debug("image:choose loadcursor onreset");
        }
    };

    /**
     * Records each album's real image count before putting the camera tile first, builds an
     * all-images album by joining the album lists one album after another, not by date across
     * albums, and puts it at index 0. Its count leaves out the camera tile: folders of 3 and 2
     * images give imageCount 5 and a list of 6.
     */
    private void addCamera(){
    	//--add camera
		AblumAdapter.AblumInfo allAblum = new AblumAdapter.AblumInfo("所有图片","");
		allAblum.images = new ArrayList<>();
		for(AblumAdapter.AblumInfo ablum : mAblums){
			List<ImageSelectorAdapter.ImageInfo> images = ablum.images;
			ablum.imageCount = images.size();
			allAblum.images.addAll(images);
			images.add(0, CAMERA_IMAGE_INFO);
		}
		mAblums.add(0, allAblum);
		// An empty all-images album gets no cover and keeps its default count.
		if(!allAblum.images.isEmpty()){
			allAblum.firstImage = allAblum.images.get(0);
			allAblum.imageCount = allAblum.images.size();
		}
		allAblum.images.add(0, CAMERA_IMAGE_INFO);
    }

	/**
	 * 加载数据成功后调用通知页面刷新变量，避免mGridView未绘制完成就setAblum
	 */
	private void notifyUI(){
		// Hides the overlay, closes the menu and sizes the album list to its rows capped at two
		// thirds of the screen: 10 albums with 100px rows on a 1200px screen give min(1000, 800) =
		// 800. It then shows the first album and refreshes the buttons.
		new Handler().post(new Runnable() {  //post到消息队列中
			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
				mAblumMenuLayout.setVisibility(View.GONE);
				ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
				if(layoutParams != null){
					int lineSize = mAblums != null ? mAblums.size() : 0;
					int heightGrid = lineSize * getResources().getDimensionPixelSize(R.dimen.im_album_height);
					layoutParams.height = Math.min(heightGrid, DeviceUtils2.getScreenHeight(IMChooseImageActivity.this) * 2 / 3);
					listView.setLayoutParams(layoutParams);
				}
				if (mAblums != null && !mAblums.isEmpty()) {
					setAblum(mAblums.get(0));
				}
				resetSelectedCount();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Tears down the loader and clears the shared IMDataTransfer so preview data does not
		// outlive the chooser; mAblums is then nulled, which notifyUI's null checks allow for.
		getSupportLoaderManager().destroyLoader(LOADER_ALL);
		if(mAblums != null){
			mAblums.clear();
		}
		mAblums = null;
		IMDataTransfer.clear();
		super.onDestroy();
	}
}
