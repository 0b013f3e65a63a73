/*
 * Extends Tinker's default patch reporter to send patch-apply events to WTReport, mostly
 * identified by the md5 of the patch file. Most overrides report before calling the superclass,
 * but onPatchVersionCheckFail calls the superclass first. Three extra public methods forward
 * received-info, pre-patch and conflict events straight to WTReport without any superclass call.
 */
package com.android.jalnelix.lib.dync.monitor;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public class JalnelixPatchReporter extends DefaultPatchReporter {

  private static final String TAG = "Tinker.JalnelixPatchReporter";

  public JalnelixPatchReporter(Context context) {
    super(context);
  }

  @Override
  public void onPatchDexOptFail(File patchFile, List<File> failOpt, Throwable e) {
    WTReport.getInstance(context).onApplyDexOptFail(e, SharePatchFileUtil.getMD5(patchFile));
    super.onPatchDexOptFail(patchFile, failOpt, e);
  }

  @Override
  public void onPatchException(File patchFile, Throwable e) {
    WTReport.getInstance(context).onApplyCrash(e, SharePatchFileUtil.getMD5(patchFile));
    super.onPatchException(patchFile, e);
  }

  @Override
  public void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion) {
    // Only the two version strings are reported; the patch file goes only to the superclass.
    WTReport.getInstance(context).onApplyInfoCorrupted(oldVersion, newVersion);
    super.onPatchInfoCorrupted(patchFile, oldVersion, newVersion);
  }

  @Override
  public void onPatchPackageCheckFail(File patchFile, int errorCode) {
    WTReport.getInstance(context).onApplyPackageCheckFail(errorCode, SharePatchFileUtil.getMD5(patchFile));
    super.onPatchPackageCheckFail(patchFile, errorCode);
  }

  @Override
  public void onPatchResult(File patchFile, boolean success, long cost) {
    // Success and failure both go through onApplied, which carries the success flag and the cost.
    WTReport.getInstance(context).onApplied(cost, success, SharePatchFileUtil.getMD5(patchFile));
    super.onPatchResult(patchFile, success, cost);
  }

  @Override
  public void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType) {
    WTReport.getInstance(context).onApplyExtractFail(fileType, SharePatchFileUtil.getMD5(patchFile));
    super.onPatchTypeExtractFail(patchFile, extractTo, filename, fileType);
  }

  @Override
  public void onPatchVersionCheckFail(File patchFile, SharePatchInfo oldPatchInfo, String patchFileVersion) {
    super.onPatchVersionCheckFail(patchFile, oldPatchInfo, patchFileVersion);
    // Reports the version string from the patch file in place of an md5.
    WTReport.getInstance(context).onApplyVersionCheckFail(patchFileVersion);
  }

  /**
   * This method and the two after it are not Tinker callbacks; callers invoke them directly.
   */
  public void onReceivePatchInfo(String oatId, String patchId) {
    WTReport.getInstance(context).onReceivePatchInfo(oatId, patchId);
  }

  public void onPrePatch(String oatId, long limit, String patchId, boolean needRequest, boolean catpatchEnabled) {
    WTReport.getInstance(context).onPrePatch(oatId, limit, patchId, needRequest, catpatchEnabled);
  }

  public void onConflict(String patchId, boolean conflictEnabled, boolean catpatchForce) {
    WTReport.getInstance(context).onConflict(patchId, conflictEnabled, catpatchForce);
  }
}
