/*
 * Holds one emoji group's settings and its faces, which the config loader fills in as rows. Two
 * groups are equal when their names match, whatever their other fields hold.
 */
package com.fenvolin.lib.im.emoji.bean;

import java.util.ArrayList;
import java.util.List;

public class FaceGroup extends FaceBaseBean {
    
    public String faceGroupName;
    public String faceGroupUrl;
    public String faceZipName;
    public String faceSourceGroup;
    public int faceGroupVersion;
    public String faceGroupJson;
    public int status;
    public boolean isZipDownNotUpdateInfo;
    public boolean isNeedToUpdate;
    public String panelScopeToken;
    public int mGroupIndex;
    public boolean isNeedToLoad = false;
    /**
     * Each inner list is one row of faces, and the loader caps a row at 8. So getItemCount and
     * getItemList count and index rows, not single faces.
     */
    public List<List<FaceItem>> mFaceItems = new ArrayList<List<FaceItem>>();
    public List<Integer> mBuyerTypeList = new ArrayList<Integer>();
    public List<Integer> mSellerTypeList = new ArrayList<Integer>();
    public List<Integer> mGenerTypeList = new ArrayList<Integer>();
    
    public List<String> enableEmojiNames;
    
    public FaceGroup(){
    }
 
   
    public int getItemCount() {
        return mFaceItems.size();
    }
 
    
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (!(o instanceof FaceGroup)) {
            return false;
        }
        FaceGroup p = (FaceGroup) o;
        return this.faceGroupName.equals(p.faceGroupName);
    }
    
 
    public List<FaceItem> getItemList(int position){
        return mFaceItems.get(position);
    }
}
