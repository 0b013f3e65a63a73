package com.jalnelix.imagechooser.imageChooser;

import android.content.Context;
import android.os.Bundle;

import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.loader.ImageLoader;
import com.jalnelix.imagechooser.imageChooser.view.CropImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * The settings of the image chooser, one for the process: how many images may be picked, whether
 * the camera is offered and the pick is cropped, the crop frame and the size of the saved crop,
 * and the images picked so far. They survive the chooser screens being recreated through
 * saveInstanceState / restoreInstanceState.
 */
public class ImagePicker {

    private static final String STATE_KEY = "img_chooser_settings";

    private static volatile ImagePicker instance;

    private transient ImageLoader imageLoader;
    private transient ImageLoader preViewImageLoader;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean resumeState;
    private boolean saveRectangle;
    private int outPutX = 800;
    private int outPutY = 800;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private File cropCacheFolder;
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    public boolean fromCamera;

    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getPreViewImageLoader() {
        return preViewImageLoader != null ? preViewImageLoader : imageLoader;
    }

    public void setPreViewImageLoader(ImageLoader preViewImageLoader) {
        this.preViewImageLoader = preViewImageLoader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isResumeState() {
        return resumeState;
    }

    /**
     * Without resume, a new choice starts with nothing selected.
     */
    public void setResumeState(boolean resumeState) {
        this.resumeState = resumeState;
        if (!resumeState) {
            selectedImages.clear();
            fromCamera = false;
        }
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    /** Whether the saved crop keeps the frame's rectangle (else it is scaled to the output size). */
    public boolean isAspectLocked() {
        return saveRectangle;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public int getOutputWidth() {
        return outPutX;
    }

    public int getOutputHeight() {
        return outPutY;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public CropImageView.Style getFocusStyle() {
        return style;
    }

    public File getCropCacheFolder(Context context) {
        if (cropCacheFolder == null) {
            cropCacheFolder = new File(context.getCacheDir(), "ImagePicker/cropTemp");
        }
        if (!cropCacheFolder.exists()) {
            cropCacheFolder.mkdirs();
        }
        return cropCacheFolder;
    }

    public void setCropCacheFolder(File cropCacheFolder) {
        this.cropCacheFolder = cropCacheFolder;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(ArrayList<ImageItem> selectedImages) {
        this.selectedImages = selectedImages == null ? new ArrayList<ImageItem>() : selectedImages;
    }

    public void saveInstanceState(Bundle outState) {
        Bundle state = new Bundle();
        state.putBoolean("multiMode", multiMode);
        state.putInt("selectLimit", selectLimit);
        state.putBoolean("showCamera", showCamera);
        state.putBoolean("crop", crop);
        state.putBoolean("saveRectangle", saveRectangle);
        state.putInt("outPutX", outPutX);
        state.putInt("outPutY", outPutY);
        state.putInt("focusWidth", focusWidth);
        state.putInt("focusHeight", focusHeight);
        state.putString("style", style.name());
        state.putBoolean("fromCamera", fromCamera);
        state.putSerializable("selectedImages", selectedImages);
        if (cropCacheFolder != null) {
            state.putString("cropCacheFolder", cropCacheFolder.getAbsolutePath());
        }
        outState.putBundle(STATE_KEY, state);
    }

    @SuppressWarnings("unchecked")
    public void restoreInstanceState(Bundle savedInstanceState) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        if (state == null) {
            return;
        }
        multiMode = state.getBoolean("multiMode", multiMode);
        selectLimit = state.getInt("selectLimit", selectLimit);
        showCamera = state.getBoolean("showCamera", showCamera);
        crop = state.getBoolean("crop", crop);
        saveRectangle = state.getBoolean("saveRectangle", saveRectangle);
        outPutX = state.getInt("outPutX", outPutX);
        outPutY = state.getInt("outPutY", outPutY);
        focusWidth = state.getInt("focusWidth", focusWidth);
        focusHeight = state.getInt("focusHeight", focusHeight);
        style = CropImageView.Style.valueOf(state.getString("style", style.name()));
        fromCamera = state.getBoolean("fromCamera", fromCamera);
        Object images = state.getSerializable("selectedImages");
        if (images instanceof ArrayList) {
            selectedImages = (ArrayList<ImageItem>) images;
        }
        String folder = state.getString("cropCacheFolder");
        if (folder != null) {
            cropCacheFolder = new File(folder);
        }
    }
}
