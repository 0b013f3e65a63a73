/*
 * Turns picked or edited media assets into lists of plain maps, or JSON, and compresses images on
 * the way. covertAssetList builds a rich map per asset with thumbnails, tags, materials, duration,
 * operations and location data. It caches compressed thumbnails in the map returned by
 * CreativeFacade.getCompressedMap, keyed by the asset's original thumbnail path.
 * covertPickerAssetList builds smaller maps of origin, display and compressed paths for image and
 * video assets. compressImage and compressPickImage run synchronous compression into a
 * "flutter_compress" folder under the thumbnail cache path, and loadAssetString reads a text file
 * from the app's assets.
 */
package com.jalnelix.android.lib.media.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.request.AutoCompressOptions;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInfo;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.operation.Operation;
import com.jalnelix.android.lib.media.base.operation.DefaultOperation;
import com.jalnelix.android.lib.media.base.operation.DeleteOperation;
import com.jalnelix.android.lib.media.base.tag.TagData;
import com.jalnelix.android.lib.media.base.tag.TextTag;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import melrelor.image.MediaInfoLoader;
import melrelor.media3.MediaInfo;

public class AssetsUtils {

  /** 将资源列表转换为JSON字符串 */
  public static String covertAssetListJsonString(Context context, List<AssetInterface> assetList) {
    // Serializes the list from covertAssetList with fastjson, so a null or empty input list yields
    // "[]".
    return JSON.toJSONString(covertAssetList(context, assetList));
  }

  /**
   * Unlike covertAssetList, this has no null check on assetList. Assets that are neither IMAGE nor
   * VIDEO are skipped, so the result can be shorter than the input.
   */
  public static List<Map> covertPickerAssetList(Context context, List<AssetInterface> assetList) {
    List<Map> linkedList = new ArrayList<>();
    for (AssetInterface asset : assetList) {
      if (asset.getAssetType() == WDMediaAssetType.IMAGE) {
        Map map = new HashMap();
        // Assumes every IMAGE asset is an EditPhotoAsset; any other implementation fails with
        // ClassCastException.
        EditPhotoAsset editPhotoAsset = (EditPhotoAsset) asset;
        map.put("originPath", editPhotoAsset.getRawPath());

        // localPath prefers the crop path, then the new local path, then the thumbnail.
        if (!TextUtils.isEmpty(editPhotoAsset.getCropPath())) {
          map.put("localPath", editPhotoAsset.getCropPath());
        } else if (!TextUtils.isEmpty(editPhotoAsset.getNewLocalPath())) {
          map.put("localPath", editPhotoAsset.getNewLocalPath());
        } else {
          map.put("localPath", editPhotoAsset.getThumbnailImage());
        }
        // compressPath uses a different order from localPath: the new local path first, then the
        // raw path when there is no crop, else the crop path. For example, with both crop and new
        // local paths set, localPath is the crop while compressPath is built from the new local
        // path.
        if (!TextUtils.isEmpty(editPhotoAsset.getNewLocalPath())) {
          map.put("compressPath", compressPickImage(context, editPhotoAsset.getNewLocalPath()));
        } else {
          if (TextUtils.isEmpty(editPhotoAsset.getCropPath())) {
            map.put("compressPath", compressPickImage(context, editPhotoAsset.getRawPath()));
          } else {
            map.put("compressPath", compressPickImage(context, editPhotoAsset.getCropPath()));
          }
        }

        linkedList.add(map);
      } else if (asset.getAssetType() == WDMediaAssetType.VIDEO) {
        Map map = new HashMap();
        // Assumes every VIDEO asset is a VideoAssetImpl.
        VideoAssetImpl editPhotoAsset = (VideoAssetImpl) asset;
        map.put("originPath", editPhotoAsset.getPath());

        // localPath prefers the source path, then the output path, then the thumbnail.
        if (!TextUtils.isEmpty(editPhotoAsset.getPath())) {
          map.put("localPath", editPhotoAsset.getPath());
        } else if (!TextUtils.isEmpty(editPhotoAsset.getOutputPath())) {
          map.put("localPath", editPhotoAsset.getOutputPath());
        } else {
          map.put("localPath", editPhotoAsset.getThumbnailImage());
        }

        // Whenever a thumbnail exists, the stored value is the compressed thumbnail; otherwise the
        // output path, and finally the source path.
        if (!TextUtils.isEmpty(editPhotoAsset.getThumbnailImage())) {
          map.put("compressPath", editPhotoAsset.getCompressThumbnailImage());
        } else if (!TextUtils.isEmpty(editPhotoAsset.getOutputPath())) {
          map.put("compressPath", editPhotoAsset.getOutputPath());
        } else {
          map.put("compressPath", editPhotoAsset.getPath());
        }

        linkedList.add(map);
      }
    }

    return linkedList;
  }

  /**
   * Null or empty input returns a new empty list rather than null.
   */
  public static List<Map> covertAssetList(Context context, List<AssetInterface> assetList) {
    List<Map> linkedList = new ArrayList<>();
    if (assetList == null || assetList.size() <= 0) {
      return linkedList;
    }

    for (AssetInterface asset : assetList) {
      Map map = new HashMap();

      String thumbnailImage;
      // Thumbnail lookup order: a compressed thumbnail already on the asset wins and is recorded
      // in the shared cache; otherwise a cached entry is used; otherwise the image is compressed
      // now.
      if (!TextUtils.isEmpty(asset.getCompressThumbnailImage())) {
        thumbnailImage = asset.getCompressThumbnailImage();
        CreativeFacade.getCompressedMap().put(asset.getThumbnailImage(), thumbnailImage);
      } else if (CreativeFacade.getCompressedMap().containsKey(asset.getThumbnailImage())) {
        thumbnailImage = (String) CreativeFacade.getCompressedMap().get(asset.getThumbnailImage());
      } else {
        thumbnailImage = compressImage(context, asset.getThumbnailImage());
        // The result is cached even when compression failed and returned null.
        CreativeFacade.getCompressedMap().put(asset.getThumbnailImage(), thumbnailImage);
      }

      // Falls back to the uncompressed thumbnail whenever no compressed path was obtained.
      if (TextUtils.isEmpty(thumbnailImage)) {
        thumbnailImage = asset.getThumbnailImage();
      }
      map.put("thumbnailFilePath", thumbnailImage);

      // Always the original, uncompressed thumbnail path.
      map.put("bigThumbnailFilePath", asset.getThumbnailImage());

      // picTags is added only when the asset has tags. Only TextTag entries are kept, so the list
      // may still be empty.
      if (asset.getTag() != null && asset.getTag().size() > 0) {
        List list = new ArrayList();
        for (TagData tagData : asset.getTag()) {
          if (tagData instanceof TextTag) {
            Map tagMap = new HashMap(4);
            tagMap.put("label", tagData.getData());
            tagMap.put("textAlignment", tagData.getPosition().getAlignment());
            tagMap.put("originX", tagData.getPosition().getOffsetX());
            tagMap.put("originY", tagData.getPosition().getOffsetY());
            list.add(tagMap);
          }
        }
        map.put("picTags", list);
      }

      // materialIds is added only when non-null, while imageMask is always added whenever asset
      // info exists.
      if (asset.getAssetInfo() != null) {
        AssetInfo info = asset.getAssetInfo();
        List<Long> materialId = info.getMaterialIds();
        if (materialId != null) {
          map.put("materialIds", materialId);
        }
        map.put("imageMask", info.getDynFilterGif());
      }
      // Integer division by 1000 turns, for example, "65432" into "65". Missing asset info or a
      // non-numeric value throws, and videoDuration is then silently omitted.
      try {
        long duration = Long.valueOf(asset.getAssetInfo().getVideoDuration());
        map.put("videoDuration", String.valueOf(duration / 1000));
      } catch (Exception e) {
      }

      // Any type other than IMAGE is labeled "video".
      map.put(
          "mediaType",
          asset.getAssetType() == WDMediaAssetType.IMAGE ? "image" : "video");

      List operationList = new ArrayList();
      if (asset.supportedOperations() != null) {
        for (Operation operation : asset.supportedOperations()) {
          // Types are compared against fresh instances, so the default operation is skipped and
          // delete gets style 1 while every other operation gets 0. operationList is always
          // present, even when empty.
          if (operation.operationType() == new DefaultOperation().operationType()) {
            continue;
          }
          Map operationMap = new HashMap();
          operationMap.put("operation", operation.operationType());
          operationMap.put("title", operation.operationDescription());
          operationMap.put(
              "style", operation.operationType() == new DeleteOperation().operationType() ? 1 : 0);

          operationList.add(operationMap);
        }
      }
      map.put("operationList", operationList);

      Map mediaInfoMap = new HashMap(4);
      // Location is read from the raw pick path. lat and lng appear only when media info is found,
      // and exitLatLng is taken from the info's isMirrored field.
      MediaInfo mediaInfo = MediaInfoLoader.readMediaInfo(asset.getRawPickPath());
      if (mediaInfo != null) {
        mediaInfoMap.put("lat", mediaInfo.latitude);
        mediaInfoMap.put("lng", mediaInfo.longitude);
        mediaInfoMap.put("exitLatLng", mediaInfo.isMirrored);
      } else {
        mediaInfoMap.put("exitLatLng", false);
      }
      map.put("mediaInfo", mediaInfoMap);
      linkedList.add(map);
    }

    return linkedList;
  }

  /**
   * Synchronously shrinks an image to at most 300×300 at quality 90 and returns the output path,
   * or null on failure or any exception. An existing source is written to "compress_" plus its own
   * name, so sources with the same name share one output file. A missing source gets a random UUID
   * name ending in ".jpg".
   */
  private static String compressImage(Context context, String filePath) {
    try {
      File cacheFile = new File(CacheFileManager.getThumbnailPath(), "flutter_compress");
      // Creates the cache folder on first use.
      if (!cacheFile.exists()) {
        cacheFile.mkdirs();
      }
      File file = new File(filePath);
      String outFilePath;
      if (file.exists()) {
        outFilePath = new File(cacheFile, "compress_" + file.getName()).getAbsolutePath();
      } else {
        outFilePath =
            new File(cacheFile, "compress_" + UUID.randomUUID().toString()).getAbsolutePath()
                + ".jpg";
      }
      CompressRequest<File> request;
      request =
          CompressRequest.from(file)
              .setCompressOptions(
                  new AutoCompressOptions.Builder().maxImageSize(300, 300).quality(90).build())
              .setOutPath(outFilePath, false);
      CompressResult result =
          VDImageCompress.with(context.getApplicationContext()).addRequest(request)
              .compressSingleSync();
      if (result.isSuccess()) {
        return result.getOutputPath();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the path unchanged for files under 2 × 1024 × 1024 × 5.5 = 11,534,336 bytes and
   * compresses larger ones, which may yield null. An exception while reading the size yields "".
   */
  private static String compressPickImage(Context context, String filePath) {
    try {
      long fileSize = FileUtils2.getFileSize(filePath);
      if (fileSize < 2 * 1024 * 1024 * 5.5) {
        return filePath;
      } else {
        return compressImage(context, filePath);
      }
    } catch (Exception e) {
    }
    return "";
  }

  /**
   * Reads the asset as UTF-8 line by line. readLine strips line breaks, so the lines are joined
   * with no separators. Any Throwable returns null, and close errors are ignored.
   */
  public static String loadAssetString(Context context, String file) {
    InputStream is = null;
    BufferedReader br = null;
    try {
      StringBuilder result = new StringBuilder();
      is = context.getAssets().open(file);
      String line;
      br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
      while ((line = br.readLine()) != null) {
        result.append(line);
      }
      return result.toString();
    } catch (Throwable e) {
      return null;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
        }
      }
    }
  }
}
