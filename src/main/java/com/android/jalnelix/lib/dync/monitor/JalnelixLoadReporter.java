/*
 * Extends Tinker's default load reporter so that load events are forwarded to WTReport, tagged
 * with the patch's md5 where one is available. Callbacks that carry no md5 derive one, either from
 * the patch file or from the version recorded in the patch info file, and delegate to overloads
 * that take it. Each overridden callback runs the superclass first. onLoadResult reports a success
 * for code 0 and an unhandled load for codes that are nonzero, not -1 and missing from the known
 * list.
 */
package com.android.jalnelix.lib.dync.monitor;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;

public class JalnelixLoadReporter extends DefaultLoadReporter {
  private static final String TAG = "Tinker.JalnelixLoadReporter";

  public JalnelixLoadReporter(Context context) {
    super(context);
  }

  @Override
  public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
    super.onLoadPatchListenerReceiveFail(patchFile, errorCode);
    // The md5 of the rejected patch file identifies it in the report.
    WTReport.getInstance(context).onTryApplyFail(errorCode, SharePatchFileUtil.getMD5(patchFile));
  }

  @Override
  public void onLoadResult(File patchDirectory, int loadCode, long cost) {
    // The md5 here is the newVersion recorded in the directory's patch info, not a hash computed
    // from a file.
    onLoadResult(patchDirectory, loadCode, cost, patchVersion(patchDirectory));
  }

  public void onLoadResult(File patchDirectory, int loadCode, long cost, String patchMd5) {
    super.onLoadResult(patchDirectory, loadCode, cost);
    // Code 0 is success; -1 is excluded from both reports.
    if (loadCode == 0) {
      WTReport.getInstance(context).onLoaded(cost, patchMd5);
    }
    // For example, loadCode -5 is not in the list, so onLoadUnhandled is sent; -13 is listed, so
    // nothing is reported beyond the superclass handling.
    if (loadCode != 0 && loadCode != -1) {
      // known load error codes; any other code is reported as unhandled
      int[] knownCodes = {-1, -2, -3, -4, -6, -13, -24, -6, -7, -9, -10, -11, -17, -18, -21, -22, -8, -4, -19, -15,
              -16};
      boolean known = false;
      for (int code : knownCodes) {
        if (loadCode == code) {
          known = true;
          break;
        }
      }
      if (!known) {
        WTReport.getInstance(context).onLoadUnhandled(cost, patchMd5, loadCode);
      }
    }
  }

  @Override
  public void onLoadException(Throwable e, int errorCode) {
    // The patch directory is looked up from the context because this callback receives no
    // directory.
    onLoadException(e, errorCode, patchVersion(SharePatchFileUtil.getPatchDirectory(context)));
  }

  public void onLoadException(Throwable e, int errorCode, String patchMd5) {
    super.onLoadException(e, errorCode);
    WTReport.getInstance(context).onLoadException(e, errorCode, patchMd5);
  }

  @Override
  public void onLoadFileMd5Mismatch(File file, int fileType) {
    super.onLoadFileMd5Mismatch(file, fileType);
    WTReport.getInstance(context).onLoadFileMisMatch(fileType);
  }

  @Override
  public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
    super.onLoadFileNotFound(file, fileType, isDirectory);
    WTReport.getInstance(context).onLoadFileNotFound(fileType);
  }

  @Override
  public void onLoadPackageCheckFail(File file, int checkFailCode) {
    // The md5 of the checked file is passed as the failure detail.
    onLoadPackageCheckFail(file, checkFailCode, SharePatchFileUtil.getMD5(file));
  }

  public void onLoadPackageCheckFail(File file, int checkFailCode, String checkFailureDetail) {
    super.onLoadPackageCheckFail(file, checkFailCode);
    WTReport.getInstance(context).onLoadPackageCheckFail(checkFailureDetail, checkFailCode);
  }

  @Override
  public void onLoadPatchInfoCorrupted(String oatModel, String version, File file) {
    super.onLoadPatchInfoCorrupted(oatModel, version, file);
    WTReport.getInstance(context).onLoadInfoCorrupted(oatModel, version);
  }

  @Override
  public void onLoadInterpret(int type, Throwable e) {
    super.onLoadInterpret(type, e);
    WTReport.getInstance(context).onLoadInterpretReport(type, e);
  }

  /**
   * Not an override: it reports to WTReport only, with no superclass call.
   */
  public void onResetException(Throwable e, int commandType) {
    WTReport.getInstance(context).onResetException(commandType, e);
  }

  /** The version (md5) of the patch recorded in the patch directory, null when there is none. */
  private static String patchVersion(File patchDirectory) {
    // A null directory returns null at once; otherwise the info file is read under its lock file,
    // and a null info result also yields null.
    if (patchDirectory == null) {
      return null;
    }
    String path = patchDirectory.getAbsolutePath();
    SharePatchInfo info = SharePatchInfo.readAndCheckPropertyWithLock(SharePatchFileUtil.getPatchInfoFile(path),
        SharePatchFileUtil.getPatchInfoLockFile(path));
    return info == null ? null : info.newVersion;
  }
}
