/*
 * Reports analytics events for one segmentation request through UtReporter under a single event
 * id. start() stores the start time and must run before finish(), which reports the elapsed
 * milliseconds and the cache-hit flag. fail() reports the error text instead. The setters collect
 * the original url, result bitmap and cache directory, and release() needs all three to compress
 * the bitmap into a temp file, upload it with the request's cache mode and report both urls.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.graphics.Bitmap;
import android.util.Log;

import com.jalnelix.android.lib.media.base.ut.UtReporter;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.upload.UploadException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class SegmentTracker {
  private static final String TEMP_PREFIX = "segment_temp";
  File tempDir;
  ImageSegment.SegmentRequest request;
  /**
   * Defaults to false, so finish reports a cache miss unless setCacheHit(true) was called.
   */
  boolean hitCache = false;
  Bitmap resultBitmap;
  String originalUrl;
  long startTime;

  public SegmentTracker(ImageSegment.SegmentRequest request) {
    this.request = request;
  }

  public void setCacheDir(File tempDir) {
    this.tempDir = tempDir;
  }

  public void setCacheHit(boolean hitCache) {
    this.hitCache = hitCache;
  }

  public void setUrl(String originalUrl) {
    this.originalUrl = originalUrl;
  }

  public void setBitmap(Bitmap resultBitmap) {
    this.resultBitmap = resultBitmap;
  }

  private static final int UT_EVENT_ID = 3158;
  private static final String EVENT_START = "segment_start";
  private static final String EVENT_SUCCESS = "segment_success";
  private static final String EVENT_ERROR = "segment_error";
  private static final String EVENT_RESULT = "segment_result";

  void start() {
    startTime = System.currentTimeMillis();
    UtReporter.trackEvent(UT_EVENT_ID, EVENT_START, null, null);
  }

  void finish() {
    Map<String, Object> param = new HashMap<>();
    // If start() was never called, startTime is 0 and the duration is the whole epoch time in
    // milliseconds.
    long d = System.currentTimeMillis() - startTime;
    param.put("duration", d);
    param.put("hitCache", hitCache);
    UtReporter.trackEvent(UT_EVENT_ID, EVENT_SUCCESS, null, param);
  }

  void fail(Throwable throwable) {
    Map<String, Object> param = new HashMap<>();

    // Only upload and Thor exceptions carry a trace id. Other throwables report just the message
    // and stack trace.
    String traceId = null;
    if (throwable instanceof UploadException) {
      UploadException exception = (UploadException) throwable;
      traceId = exception.getTraceId();
    } else if (throwable instanceof ThorException) {
      ThorException exception = (ThorException) throwable;
      traceId = exception.getTraceId();
    }

    StringBuilder log = new StringBuilder();
    if (traceId != null) {
      log.append("traceId: " + traceId + "\n");
    }
    // A null throwable still sends an error event, with an empty errorMessage.
    if (throwable != null) {
      log.append("message: " + throwable.getMessage() + "\n");
      log.append("stackTrack: " + Log.getStackTraceString(throwable) + "\n");
    }
    param.put("errorMessage", log.toString());
    UtReporter.trackEvent(UT_EVENT_ID, EVENT_ERROR, null, param);
  }

  void release() {
    // Skips the result event entirely unless url, bitmap and directory have all been set.
    if (originalUrl == null || resultBitmap == null || tempDir == null) {
      return;
    }
    File tempFile = null;
    Map<String, Object> params = new HashMap<>();
    params.put("originalUrl", originalUrl);
    // Any exception from creating, compressing, uploading or tracking is swallowed, so the result
    // event is silently not sent, while finally still removes the temp file.
    try {
      tempFile = File.createTempFile(TEMP_PREFIX, null, tempDir);
      ImageCompressor.CompressRequestBuilder writerRequest = new ImageCompressor.CompressRequestBuilder();
      writerRequest.setBitmap(resultBitmap);
      writerRequest.setOutFile(tempFile);
      writerRequest.setKeepPng(true);
      ImageCompressor.compressImage(writerRequest.build());
      String resultUrl = ImageUploader.upload(tempFile, request.cacheMode);
      params.put("resultUrl", resultUrl);
      UtReporter.trackEvent(UT_EVENT_ID, EVENT_RESULT, null, params);
    } catch (Exception e) {
      // 结果上报失败时忽略
    } finally {
      // Stays null when createTempFile threw, so there is nothing to delete.
      if (tempFile != null) {
        try {
          tempFile.delete();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
