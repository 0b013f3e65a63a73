/*
 * Loads a face group's emoji_group.json into a FaceGroup and keeps only the faces meant for this
 * client's source type. The kept faces are laid out in rows of 8. loadInfoFromLocal refills a
 * group FaceManager already knows from its cache folder. readDirectory and validateDirectory parse
 * a fresh group just to test an unpacked folder. Both paths go through parseConfigFile, which
 * reads the file and strips its callback wrapper, then parseJson, which fills the group.
 */
package com.fenvolin.lib.im.emoji.loader;

import android.text.TextUtils;

import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.ImLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要是要加载facegroup里的配置文件到自定义的FaceItem和FaceGroup类里，并且初始化FaceItem的状态
 */
public class FaceInfoLoadManager {
    
    private static FaceInfoLoadManager instance;
    
    public static FaceInfoLoadManager getInstance() {
        if (instance == null) {
            synchronized (FaceInfoLoadManager.class) {
                if (instance == null) {
                    instance = new FaceInfoLoadManager();
                }
            }
        }
        return instance;
    }
    
    private FaceInfoLoadManager() {
        
    }
    
    /**
     * Returns false when the group's folder is missing or FaceManager has no group by that name.
     * Otherwise the result is whether the config parsed.
     */
    public boolean loadInfoFromLocal(String groupName) {
        ImLog.debug("Face:begin to load local group item info:" + groupName);
        // The group name is joined straight onto the cache path, so that path must end in a
        // separator for this to name a subfolder.
        File file = new File(FaceManager.getInstance().getCacheDirPath() + groupName + "/");
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        
        ImLog.debug("Face:begin to load local group item info, and dir find ,to find config info");
        
        String confPathString = file.getAbsolutePath() + "/emoji_group.json";
        
        // The known group is filled in place, so callers holding it see the new rows once parsing
        // succeeds.
        FaceGroup faceGroup = FaceManager.getInstance().getFixFaceGroup(groupName);
        if (faceGroup == null) {
            return false;
        } else {
            
            return parseConfigFile(confPathString, faceGroup);
        }
    }
    
    public boolean validateDirectory(File directory, String groupName) {
        return readDirectory(directory, groupName) != null;
    }
    
    /**
     * Works on a throwaway group, so a failed check leaves every known group unchanged. Returns
     * null on any failure.
     */
    public FaceGroup readDirectory(File directory, String groupName) {
        FaceGroup faceGroup = new FaceGroup();
        faceGroup.faceGroupName = groupName;
        if (!parseConfigFile(new File(directory, "emoji_group.json").getPath(), faceGroup)) {
            return null;
        }
        return faceGroup;
    }
    
    private boolean parseConfigFile(String path, FaceGroup group) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        BufferedReader br = null;
        try {
            StringBuilder sbBuilder = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String tempString = "";
            // readLine drops line breaks, so the whole file is joined into one line before it is
            // parsed.
            while ((tempString = br.readLine()) != null) {
                sbBuilder.append(tempString);
            }
            tempString = sbBuilder.toString();
            // Removes the callback wrapper so plain JSON is left.
            tempString = tempString.replaceAll("im_jsonconf_callback\\(", "");
            // This removes every closing parenthesis in the text, not only the wrapper's, so no
            // config value can keep one.
            tempString = tempString.replaceAll("\\)", "");
            // The config's own folder is the root that every listed file name is resolved against.
            return parseJson(tempString, group, file.getParentFile());
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
        }
    }
    
    /**
     * Synchronized on the singleton, so two groups are never parsed at the same time.
     */
    private synchronized boolean parseJson(String jsonString, FaceGroup group, File directory) {
        try {
            FaceItem faceItem;
            JSONObject obName = new JSONObject(jsonString);
            // The type lists are cleared so a reload does not stack old values. A later failure
            // leaves them cleared or refilled while mFaceItems still holds the old rows.
            group.mBuyerTypeList.clear();
            group.mSellerTypeList.clear();
            group.mGenerTypeList.clear();
            
            parseArray(obName.optJSONArray("buyer_type"), group.mBuyerTypeList);
            
            parseArray(obName.optJSONArray("seller_type"), group.mSellerTypeList);
            
            parseArray(obName.optJSONArray("general_type"), group.mGenerTypeList);
            
            List<String> sourceTypeList = new ArrayList<String>();
            // Each key name is added at most once, when the client's source type appears in its
            // list. Example: client type 2, buyer_type [1,2], seller_type [3] gives
            // ["buyer_type"], so only items whose source_group is "buyer_type" are kept.
            sourceTypeList.addAll(checkClientSourceType("buyer_type", group.mBuyerTypeList));
            sourceTypeList.addAll(checkClientSourceType("seller_type", group.mSellerTypeList));
            sourceTypeList.addAll(checkClientSourceType("general_type", group.mGenerTypeList));
            // A group that offers nothing for this client's source type is rejected as a whole.
            if (sourceTypeList.size() <= 0) {
                ImLog.debug("FaceInfoLoadManager: can not get any sourceType value in zip");
                return false;
            }
            JSONArray array = obName.optJSONArray("emoji_grop");
            if (array == null) {
                return false;
            }
            List<FaceItem> tempList = new ArrayList<FaceItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.getJSONObject(i);
                String sourceGroup = itemJson.optString("source_group");
                String fileName = itemJson.optString("file_name");
                // Every entry's file is checked, even entries later skipped for their source
                // group.
                File filePath = new File(directory, fileName);
                try {
                    // Comparing canonical paths rejects names such as "../x" that resolve outside
                    // the folder. One missing or outside file fails the whole group.
                    if (!filePath.getCanonicalPath().startsWith(
                            directory.getCanonicalPath() + File.separator)
                            || !filePath.exists()) {
                        return false;
                    }
                } catch (IOException e) {
                    return false;
                }
                
                if (sourceTypeList.contains(sourceGroup)) {
                    faceItem = new FaceItem();
                    faceItem.key = itemJson.optString("key");
                    faceItem.loadUrl = itemJson.optString("emoji_url");
                    faceItem.loadAnimUrl = itemJson.optString("emoji_animation_url");
                    faceItem.fileName = itemJson.optString("file_name");
                    faceItem.fileAnimName = itemJson.optString("file_animation_name");
                    // An item is animated exactly when it names an animation file. That file must
                    // then be a regular file inside the folder, or the group fails.
                    faceItem.isAnim =
                            !TextUtils.isEmpty(faceItem.fileAnimName);
                    if (faceItem.isAnim) {
                        try {
                            File animationFile = new File(directory, faceItem.fileAnimName);
                            if (!animationFile.getCanonicalPath().startsWith(
                                    directory.getCanonicalPath() + File.separator)
                                    || !animationFile.isFile()) {
                                return false;
                            }
                        } catch (IOException e) {
                            return false;
                        }
                    }
                    faceItem.sourceGroup = sourceGroup;
                    faceItem.groupName = group.faceGroupName;
                    tempList.add(faceItem);
                }
            }
            // Rows are replaced only after every entry has passed its checks.
            group.mFaceItems.clear();
            // Split the items into rows of 8
            List<FaceItem> row = null;
            for (int i = 0; i < tempList.size(); i++) {
                // Example: 19 items give rows of 8, 8 and 3. The item at i=7 closes the first row,
                // and i=8 opens a new one.
                int columnPos = i % 8;
                
                if (row == null) {
                    row = new ArrayList<FaceItem>();
                    group.mFaceItems.add(row);
                }
                row.add(tempList.get(i));
                
                if (columnPos == 7) {
                    row = null;
                }
            }
            return true;
        } catch (JSONException e) {
            ImLog.debug("Face:json error in parse face item config info");
            e.printStackTrace();
            return false;
        }
        
    }
    
    /**
     * Returns a list holding type when the client's source type is in the given list, and an empty
     * list otherwise. It stops at the first match.
     */
    private List<String> checkClientSourceType(String type, List<Integer> list) {
        List<String> res = new ArrayList<String>();
        if ((list == null) || (list.isEmpty())) {
            return res;
        }
        int cst = FaceManager.getInstance().getClientSourceType();
        for (int i = 0; i < list.size(); i++) {
            Integer value = (Integer) list.get(i);
            if ((value != null) && (value.intValue() == cst)) {
                res.add(type);
                return res;
            }
        }
        return res;
    }
    
    /**
     * optInt turns entries that are not numbers into 0. An out-of-bounds error is reported rather
     * than thrown, and values added before it stay in results.
     */
    private void parseArray(JSONArray origin, List<Integer> results) {
        if (origin == null) {
            return;
        }
        try {
            for (int i = 0; i < origin.length(); i++) {
                if (i < origin.length()) {
                    results.add(origin.optInt(i));
                }
            }
        } catch (ArrayIndexOutOfBoundsException aob) {
            Map<String, String> extraData = new HashMap<String, String>();
            extraData.put("class_info", getClass().getSimpleName());
            extraData.put("data_info", origin.toString());
            extraData.put("exception_info", aob.getMessage());
            IMReportManager.getInstance().simpleReportWithoutPage("3059",
                    "im_config_parse_spm", extraData);
        }
    }
}
