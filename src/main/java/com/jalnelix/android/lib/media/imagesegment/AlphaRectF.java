/*
 * Finds the bounding box of every pixel whose packed color int is non-zero, reading the bitmap one
 * row at a time into a width-sized buffer. It stores the box edges as fractions of width-1 and
 * height-1, so the first and last columns map to 0 and 1.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Bounds of the non-transparent pixels of a bitmap, normalized to 0..1.
 */
public class AlphaRectF extends RectF {
    public AlphaRectF(Bitmap bitmap){
        int[] rgbs=new int[bitmap.getWidth()];
        int minX=0;
        int maxX=bitmap.getWidth()-1;
        int minY=0;
        int maxY=bitmap.getHeight()-1;
        // Stays true until the first non-zero pixel is seen; if none is found, the defaults above
        // give the whole bitmap, 0,0,1,1.
        boolean firstPixelFound=true;
        for(int i=0;i<bitmap.getHeight();i++){
            bitmap.getPixels(rgbs,0,bitmap.getWidth(),0,i,bitmap.getWidth(),1);
            for(int j=0;j<rgbs.length;j++){
                int alpha=rgbs[j];
                if(alpha!=0){
                    if(firstPixelFound){
                        firstPixelFound=false;
                        minX=j;
                        maxX=j;
                        minY=i;
                        maxY=i;
                    }else{
                        minX=Math.min(minX,j);
                        maxX=Math.max(maxX,j);
                        minY=Math.min(minY,i);
                        maxY=Math.max(maxY,i);
                    }
                }
            }
        }
        // Example: width 101 and minX 25 give left 25/100 = 0.25.
        float left=(float)minX/(bitmap.getWidth()-1);
        float right=(float)maxX/(bitmap.getWidth()-1);
        float top=(float)minY/(bitmap.getHeight()-1);
        float bottom=(float)maxY/(bitmap.getHeight()-1);
        set(left,top,right,bottom);
    }

}
