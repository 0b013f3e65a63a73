/*
 * Shows a debug view of plugin bundles: the installed dynamic bundles with package and version,
 * and the bundle.apk files found under the app's private plugins directory. A launch is refused
 * unless the intent carries a key equal to the signing certificate hash. Tapping the button
 * fetches bundle info through the Thor service, hands the list to BundleUpdateUtil for upgrade,
 * and starts a poller. The poller re-scans the download directory on the main thread until as many
 * bundle.apk files exist as bundles were returned. Its timers are cancelled when the activity
 * stops.
 */
package com.android.jalnelix.zeus.dync;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.framework.bundle.BundleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundleInfoActivity extends Activity {

  private TextView bundleText;
  private TextView fileText;

  private Button requestButton;

  BundlePoller poller;

  /**
   * The launch check runs before setContentView, so a rejected launch finishes without inflating
   * the layout or creating the poller.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!verifyLaunchSignature()) {
      finish();
      return;
    }

    setContentView(R.layout.zeus_dync_activity_bundle_info);
    bundleText = findViewById(R.id.txt_bundle);
    fileText = findViewById(R.id.txt_file);
    requestButton = findViewById(R.id.btn_request);

    // Both lists are JSON text that can be taller than the view, so each TextView is given
    // scrolling.
    bundleText.setMovementMethod(new ScrollingMovementMethod());
    fileText.setMovementMethod(new ScrollingMovementMethod());

    poller = new BundlePoller();

    showInstalledBundles();
    showDownloadedBundles();

    requestButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        requestBundleInfo();
      }
    });
  }

  private void requestBundleInfo() {
    ThorManager.getInstance().getService(BundleService.class).getBundleInfo(new ThorCallback<BundleResponse>() {
      @Override public void onSuccess(ThorStatus thorStatus, BundleResponse result) {
        handleResponse(thorStatus, result);
      }

      // A non-null response always goes to the upgrade path, but polling starts only when the list
      // itself is non-null; its size is the target, so 3 bundles means polling stops once 3
      // bundle.apk files are found.
      public void handleResponse(ThorStatus thorStatus, BundleResponse result) {
        if (result != null) {
          BundleUpdateUtil.onCheckSuccess(result.bundles);
          if (result.bundles != null) {
            poller.schedulePolling(result.bundles.size());
          }
        }
      }

      // A failure only shows a long toast and starts no polling.
      @Override public void onFailure(ThorException exception) {
        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();

      }
    });
  }

  /**
   * Returns the number of bundle.apk files listed, which the poller compares with its target; any
   * exception is printed and leaves the count at 0, so polling goes on.
   */
  private int showDownloadedBundles() {
    int count = 0;
    try {
      File downloadDir = getApplication().getDir("plugins", 0);
      Collection<File> files = listBundleFiles(downloadDir);
      JSONArray downloadedArr = new JSONArray();
      for (File file : files) {
        // Only files named exactly bundle.apk are counted; other files in the tree are skipped.
        if (file.getName().equals("bundle.apk")) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("path", file.getAbsolutePath());
          // Integer division truncates, so a 1500-byte file shows as "1KB" and anything under 1024
          // bytes as "0KB".
          jsonObject.put("size", file.length() / 1024 + "KB");
          downloadedArr.put(jsonObject);
        }
      }
      // toString(8) indents the JSON by eight spaces per level.
      fileText.setText("已下载插件：\n" + downloadedArr.toString(8));
      count = downloadedArr.length();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return count;
  }

  private void showInstalledBundles() {
    Map<String, com.qualator.framework.bundle.Bundle> bundleMap =
        BundleManager.getInstance(BundleInfoActivity.this).getInstalledBundle();
    try {
      JSONArray jsonArray = new JSONArray();
      for (String key : bundleMap.keySet()) {
        // Only bundles whose plugin info is marked dynamic are shown, with the map key used as the
        // package name.
        if (bundleMap.get(key).mPluginInfo.isDynamic) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("pkg", key);
          jsonObject.put("version", bundleMap.get(key).mPluginInfo.verName);
          jsonArray.put(jsonObject);
        }
      }
      bundleText.setText("动态插件列表：\n" + jsonArray.toString(8));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  Collection<File> listBundleFiles(File dir) {
    List<File> bundles = new ArrayList<>();
    collectFiles(bundles, dir);
    return bundles;
  }

  /**
   * Depth-first walk that appends every regular file under currentDir to the shared list,
   * recursing into each subdirectory.
   */
  void collectFiles(List<File> files, File currentDir) {
    for (File file : currentDir.listFiles()) {
      if (file.isFile()) {
        files.add(file);
      } else if (file.isDirectory()) {
        collectFiles(files, file);
      }
    }
  }

  // The "zeus" parameter (URI query or intent extra) must equal the hash of the app's signing certificate.
  private boolean verifyLaunchSignature() {
    Intent intent = getIntent();
    if (intent == null) return false;

    Uri uri = intent.getData();

    // The key can come from the launch URI's query parameter or from a string extra; both are read
    // so either launch style works.
    String verifyKey =
            uri == null ? null : intent.getData().getQueryParameter("zeus");
    String verifyKey2 = intent.getStringExtra("zeus");
    // With neither source present, the launch is rejected before PackageManager is queried.
    if (TextUtils.isEmpty(verifyKey) && TextUtils.isEmpty(verifyKey2)) {
      return false;
    }

    try {
      // The expected key is the decimal string of the absolute value of the first signature's
      // hashCode; a hashCode of -12345 gives "12345".
      String currentKey =
              String.valueOf(
                      Math.abs(
                              getPackageManager()
                                      .getPackageInfo(
                                              this.getPackageName(),
                                              PackageManager.GET_SIGNATURES)
                                      .signatures[0]
                                      .hashCode()));
      if (TextUtils.isEmpty(currentKey)) {
        return false;
      } else {
        // Either source matching is enough, and the URI parameter is checked first.
        boolean res = TextUtils.equals(verifyKey, currentKey);
        if (res) {
          return true;
        } else if (TextUtils.equals(verifyKey2, currentKey)) {
          return true;
        } else {
          return false;
        }

      }
    } catch (Exception e) {
      // Any failure reading package info rejects the launch.
      e.printStackTrace();
      return false;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stops pending polls so the timer thread posts no more refreshes once the activity is
    // stopped.
    poller.cancelTimers();
  }

  // Refreshes the downloaded bundle list every 500 ms until the expected count is reached.
  private class BundlePoller {
    /**
     * The Timer runs on its own thread, so each tick is posted to this main-thread handler before
     * touching views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Timer timer = null;
    private TimerTask pollTask = null;

    public BundlePoller() {
    }

    /**
     * Both fields are nulled after cancelling, so the next schedulePolling builds a fresh Timer; a
     * cancelled Timer cannot accept new tasks.
     */
    public void cancelTimers() {
      if (timer != null) {
        timer.cancel();
        timer = null;
      }

      if (pollTask != null) {
        pollTask.cancel();
        pollTask = null;
      }
    }

    public void schedulePolling(final int expectedCount) {
      if (timer == null) {
        timer = new Timer();
      }

      // Any earlier task is cancelled so only one refresh loop runs, while the same Timer is
      // reused.
      if (pollTask != null) {
        pollTask.cancel();
      }

      pollTask = new TimerTask() {
        @Override
        public void run() {
          handler.post(new Runnable() {
            @Override
            public void run() {
              // The null check covers cancelTimers clearing pollTask between the post and this
              // run; cancelling the task stops later ticks but leaves the Timer thread until
              // cancelTimers.
              if (showDownloadedBundles() >= expectedCount && pollTask != null) {
                pollTask.cancel();
              }
            }
          });
        }
      };

      // First run 500 ms after scheduling, then every 500 ms.
      timer.schedule(pollTask, 500, 500);
    }
  }
}
