/*
 * Loads a single face-beauty entry from a Content.json file in a download subdirectory and puts it
 * at the front of the inherited data list. The JSON is parsed into a FaceBeautyMaterial. Its asset
 * URL and download path are then set to the download subdirectory for its own effect id.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import melrelor.util4.MaterialFileUtils;

public class BeautyFaceList extends MaterialList<FaceBeautyMaterial> {

    private static final long serialVersionUID = -934684586191816282L;

    @Override
    public void addOrigin() {
        String downloadDir = MaterialFileUtils.getDownloadSubDir(MaterialBoxInitializer.getContext(), 2000000000L);

        // Each early return here and below, whether for a missing directory or a missing
        // Content.json, leaves the list unchanged.
        if (downloadDir == null || TextUtils.isEmpty(downloadDir)) {
            return;
        }

        File watermarkDir = new File(downloadDir);
        if (!watermarkDir.exists() || !watermarkDir.isDirectory()) {
            return;
        }

        File contentPath = new File(watermarkDir.getAbsolutePath(), "Content.json");

        if (!contentPath.exists()) {
            return;
        }

        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;

        try {
            FileInputStream is = new FileInputStream(contentPath);
            reader = new BufferedReader(new InputStreamReader(is));
            String line;

            // Lines are joined without separators, so the JSON is parsed with its line breaks
            // removed.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }

            FaceBeautyMaterial originUnit = JSON.parseObject(content.toString(), FaceBeautyMaterial.class);

            // The entry is added only when parsing gave an object and the list exists. Index 0
            // puts it ahead of every entry already loaded.
            if (originUnit != null && data != null) {
                originUnit.setAssetUrl(MaterialFileUtils.getDownloadSubDir(MaterialBoxInitializer.getContext(), originUnit.getEffectId()));
                originUnit.setDownloadPath(originUnit.getAssetUrl());
                data.add(0, originUnit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

    }

}
