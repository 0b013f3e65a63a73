/*
 * Presets for the image picker: each static method takes the instance from
 * ImagePicker.getInstance() and sets the loader, single or multi mode, camera button, crop and
 * output options for one use case. Each preset sets only the options it names, so anything it
 * leaves out keeps whatever the instance held before; for example, only multiChoose sets the
 * preview loader.
 */
package com.jalnelix.imagechooser.imageChooser.util;

import com.jalnelix.imagechooser.imageChooser.ImagePicker;
import com.jalnelix.imagechooser.imageChooser.loader.PreviewImageLoader;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;
import com.jalnelix.imagechooser.imageChooser.view.CropImageView;

public class ImageChooseUtil {

    /**
     * Default selection limit used by the no-argument multiChoose.
     */
    public static final int IMAGE_CHOOSE_MAX_NUM = 9;

    /**
     * Multi-select with the camera button and no cropping; num becomes the selection limit.
     */
    public static void multiChoose(int num) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new WdImageLoader());   //设置图片加载器
        imagePicker.setPreViewImageLoader(new PreviewImageLoader());// 预览图加载器
        imagePicker.setMultiMode(true);  //设置为多选择模式
        imagePicker.setShowCamera(true);  //设置是否显示拍照按钮
        imagePicker.setResumeState(false);
        imagePicker.setCrop(false);
        imagePicker.setSelectLimit(num);
    }

    public static void multiChoose() {
        multiChoose(IMAGE_CHOOSE_MAX_NUM);
    }

    public static void singleCropChoose() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new WdImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);  //设置是否显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setResumeState(false);
    }

    /**
     * Focus box height is width times 5/8 in integer math, so 400 gives 250 and 401 also gives
     * 250. The saved file is 800 by 500, the same 8:5 ratio.
     */
    public static void rectCropChoose(int cropWidth) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new WdImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(cropWidth);  //焦点框的宽度
        imagePicker.setFocusHeight(cropWidth * 5 / 8);  //焦点框的高度
        imagePicker.setOutPutX(800);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);//保存文件的高度。单位像素
        imagePicker.setShowCamera(true);  //设置是否显示拍照按钮
        imagePicker.setResumeState(false);
    }

    /**
     * The focus box is a square whose side is twice the radius, so 150 gives 300. The saved file
     * is always 400 by 400 whatever the radius.
     */
    public static void circleCropChoose(int cropRadius) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new WdImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        imagePicker.setFocusWidth(cropRadius * 2);  //焦点框的宽度
        imagePicker.setFocusHeight(cropRadius * 2);  //焦点框的高度
        imagePicker.setOutPutX(400);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(400);//保存文件的高度。单位像素
        imagePicker.setShowCamera(true);  //设置是否显示拍照按钮
        imagePicker.setResumeState(false);
    }
}
