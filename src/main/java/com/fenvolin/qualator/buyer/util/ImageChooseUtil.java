package com.fenvolin.qualator.buyer.util;

import com.jalnelix.imagechooser.imageChooser.ImagePicker;
import com.jalnelix.imagechooser.imageChooser.loader.PreviewImageLoader;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;
import com.jalnelix.imagechooser.imageChooser.view.CropImageView;

public class ImageChooseUtil {
    public static final int IMAGE_CHOOSE_MAX_NUM = 9;

    public static void multiChoose(int selectLimit){
        //获取相册实例
        ImagePicker imagePicker = ImagePicker.getInstance();
        //设置ImageLoader
        imagePicker.setImageLoader(new WdImageLoader());
        //设置预览ImageLoader
        imagePicker.setPreViewImageLoader(new PreviewImageLoader());
        //是否多选
        imagePicker.setMultiMode(true);
        //是否显示相机
        imagePicker.setShowCamera(true);
        //是否唤醒
        imagePicker.setResumeState(false);
        //是否裁剪
        imagePicker.setCrop(false);
        //最多选择图片数
        imagePicker.setSelectLimit(selectLimit);
    }

    public static void multiChoose(){
        multiChoose(IMAGE_CHOOSE_MAX_NUM);
    }

    public static void singleCropChoose(){
		 /* 设置图片加载器 */
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new WdImageLoader());
        //是否多选
        imagePicker.setMultiMode(false);
        //是否显示相机
        imagePicker.setShowCamera(false);
        //是否裁剪图片
        imagePicker.setCrop(false);
        //是否唤醒
        imagePicker.setResumeState(false);

    }

    public static void rectCropChoose(int focusWidth){
		 /* 设置图片加载器 */
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new WdImageLoader());
        //是否多选
        imagePicker.setMultiMode(false);
        //是否裁剪图片
        imagePicker.setCrop(true);
        //是否保存图片的返回
        imagePicker.setSaveRectangle(true);
        //矩形
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        //剪切框的宽度
        imagePicker.setFocusWidth(focusWidth);
        //剪切框的高度
        imagePicker.setFocusHeight(focusWidth * 5/8);
        //保存成图片的输出宽度
        imagePicker.setOutPutX(800);
        //保存成图片的输出高度
        imagePicker.setOutPutY(500);
        //是否显示相机
        imagePicker.setShowCamera(true);
        //是否唤醒
        imagePicker.setResumeState(false);

    }

    public static void circleCropChoose(int focusWidth){
	     /* 设置图片加载器 */
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new WdImageLoader());
        //是否多选
        imagePicker.setMultiMode(false);
        //是否裁剪图片
        imagePicker.setCrop(true);
        //是否保存图片的返回
        imagePicker.setSaveRectangle(true);
        //圆形
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        //剪切框的宽度
        imagePicker.setFocusWidth(focusWidth * 2);
        //剪切框的高度
        imagePicker.setFocusHeight(focusWidth * 2);
        //保存成图片的输出宽度
        imagePicker.setOutPutX(400);
        //保存成图片的输出高度
        imagePicker.setOutPutY(400);
        //是否显示相机
        imagePicker.setShowCamera(true);
        //是否唤醒
        imagePicker.setResumeState(false);

    }
}
