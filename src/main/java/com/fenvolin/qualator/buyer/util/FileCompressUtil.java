/*
 * Shrinks a local image for upload. compressFile turns the URI into a file and has decodeFile read
 * it at a reduced sample size. It then corrects the orientation, re-encodes the image as JPEG at
 * quality 80 and saves the bytes to a new file through BitmapTool. decodeFile also marks very long
 * images on the shared CompressResult.
 */
package com.fenvolin.qualator.buyer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.fenvolin.qualator.buyer.activity.ReleaseDynamicActivity;
import com.jalnelix.android.wdb.business.tool.BitmapTool;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FileCompressUtil {

    /**
     * 压缩图片的大小，图片无法读取时返回null
     */
    public static ReleaseDynamicActivity.CompressResult compressFile(String imgUrl, String fileType) throws Exception{
        ReleaseDynamicActivity.CompressResult result = new ReleaseDynamicActivity.CompressResult();
        try {
            Uri uri = Uri.parse(imgUrl);
            // A failed parse leaves result.file null, which the check below turns into a null
            // return.
            result.file = new File(uri.getPath());
        }catch (Exception e){
            e.printStackTrace();
        }
        if(result.file != null && result.file.exists()){
            if(result.file.length() > 0L){
                String file = result.file.getAbsolutePath();
                Bitmap bmp = decodeFile(file,result);// 解码文件
                if(bmp != null) {
                    //角度调整
                    Bitmap realBitmap = BitmapTool.adjustOrientation(file, bmp);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    realBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    byte[] compressData = baos.toByteArray();
                    try {
                        // If saving fails, the error is printed and result.file still points to
                        // the source file.
                        result.file = BitmapTool.saveToFile(compressData,fileType);
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        // If adjustOrientation returned the same bitmap as bmp, the isRecycled
                        // check stops the second recycle from running.
                        if(realBitmap != null && !realBitmap.isRecycled()) {
                            realBitmap.recycle();
                        }
                        if(bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                    return result;
                }
            }
        }
        return null;
    }

    public static Bitmap decodeFile(String pathName,ReleaseDynamicActivity.CompressResult result) throws Exception{
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // 先只解码图片边界
        bitmapOptions.inJustDecodeBounds = true;
        bitmapOptions.inDither = false;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inInputShareable = true;

        //读取图片尺寸
        BitmapFactory.decodeFile(pathName, bitmapOptions);

        int scale = 1;
        // outWidth and outHeight come from the bounds-only pass above.
        int tempWidth = bitmapOptions.outWidth;
        int tempHeight = bitmapOptions.outHeight;

        int heightRatio = 1;
        int widthRatio =  1;

        // Images no larger than 1200 on both sides keep scale 1. Otherwise each side is divided by
        // 1200 and rounded, and the smaller ratio is used; 2400x3600 gives ratios 2 and 3, so the
        // scale is 2.
        if(tempHeight > 1200 || tempWidth > 1200){
            heightRatio = Math.round(tempHeight / 1200.f);
            widthRatio =  Math.round(tempWidth / 1200.f);
            scale = Math.max(1, heightRatio<widthRatio?heightRatio:widthRatio);
        }

        Log.i("scale", "scal =" + scale);
        // Must be reset so that the second decode returns pixels rather than only bounds.
        bitmapOptions.inJustDecodeBounds = false;

        //长图片的处理
        if(scale == 1 && (heightRatio > 5 || widthRatio > 5)){
            scale = heightRatio > widthRatio ? heightRatio:widthRatio;
            result.longBitmap = true;
        }

        bitmapOptions.inSampleSize = scale;

        //进行压缩
        return BitmapFactory.decodeFile(pathName, bitmapOptions);
    }
}
