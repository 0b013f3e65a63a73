/*
 * Shows a debug screen that compares the patch Tinker has loaded locally with the server's deploy
 * configuration. onCreate first calls check(), which lets the screen open only when a "zeus" value
 * from the intent's data URI or its string extra equals a value derived from the app's signing
 * signature; otherwise the activity finishes at once. It then fills the local panel from
 * bindLocalInfo() and the server panel from the cached "vddeploy" config. Its buttons install a
 * patch from the app's external files, fetch fresh deploy info over the network, or clear the
 * stored patch state. The start and finish overrides report to ActivityStore.
 */
package com.android.jalnelix.lib.dync.bundle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jalnelix.lib.dync.DyncDeployUtil;
import com.android.jalnelix.lib.dync.R;
import com.android.jalnelix.lib.dync.thor.DeployInfoRequest;
import com.android.jalnelix.lib.dync.thor.DeployInfoResponse;
import com.android.jalnelix.lib.dync.thor.HoutuService;
import com.android.jalnelix.lib.dync.util.DeviceUtil;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.IApplicationLikeHolder;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.configcenter.ConfigCenter;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import melrelor.json2.JsonUtils2;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleInfoActivity extends Activity {

  private TextView localText;
  /**
   * serverText is rewritten by the cached config in onCreate and again by each successful request;
   * setText replaces the earlier dump rather than appending to it.
   */
  private TextView serverText;
  private Button mRequestBtn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // check() runs before setContentView, so a rejected launch never inflates the layout and never
    // assigns the view fields.
    if (!check()) {
      finish();
      return;
    }
    setContentView(R.layout.zeus_dync_activity_patch_info);

    localText = (TextView) findViewById(R.id.txt_local);
    serverText = (TextView) findViewById(R.id.txt_server);
    mRequestBtn = (Button) findViewById(R.id.btn_request);

    findViewById(R.id.btn_load_local_patch).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Creates the app-specific external "tinker" directory if it is missing; a failure here
          // is only logged, and the install below is still attempted.
          String path = getExternalFilesDir("tinker").getAbsolutePath();
          File file = new File(path);
          if (!file.exists()) {
            file.mkdir();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Hands Tinker the fixed file name patch_signed_7zip.apk inside that directory; the call
        // returns nothing, so this handler has no result to check.
        TinkerInstaller.onReceiveUpgradePatch(getApplicationContext(), getExternalFilesDir("tinker").getAbsolutePath() + "/patch_signed_7zip.apk");
      }
    });
    // Lets the long JSON dumps scroll inside their TextViews.
    localText.setMovementMethod(new ScrollingMovementMethod());
    serverText.setMovementMethod(new ScrollingMovementMethod());

    // Both bindings share one try, so a JSONException thrown from bindLocalInfo also skips the
    // server panel; the error is only printed.
    try {
      bindLocalInfo();
      // Reads the cached "vddeploy" config synchronously; a null result still shows the header
      // line in the server panel.
      DeployInfoResponse response = ConfigCenter.getInstance().getConfigSync(this, "vddeploy", DeployInfoResponse.class);
      bindServerInfo(response);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }

    mRequestBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestAPI();
      }
    });

    //clean
    findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Resets the patch state to an empty string only when Tinker's patch-debug flag is on for
        // this context; otherwise the button does nothing.
        if (ShareTinkerInternals.patchDebug(v.getContext())) {
          ShareTinkerInternals.setPatchState(v.getContext(), "");
        }
      }
    });
  }

  /**
   * Serializes the response to JSON, reparses it and indents it by 8 spaces; if parsing fails or
   * resp is null, only the header line is shown.
   */
  private void bindServerInfo(DeployInfoResponse resp) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("******服务端信息******")
            .append("\n");
    if (resp != null) {
      try {
        String respString = JsonUtils2.toJson(resp);
        stringBuilder.append((new JSONObject(respString)).toString(8));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    serverText.setText(stringBuilder);
  }

  /**
   * Sends the device and process bitness as the strings "1" or "0", so a 64-bit device running a
   * 32-bit process sends is64Device "1" and is64Process "0".
   */
  private void requestAPI() {
    HoutuService houtuService = ThorManager.getInstance().getService(HoutuService.class);
    DeployInfoRequest httpReq = new DeployInfoRequest();
    httpReq.is64Device = DeviceUtil.is64Device() ? "1" : "0";
    httpReq.is64Process = DeviceUtil.is64Process() ? "1" : "0";
    houtuService.getDeployInfo(httpReq, new ThorCallback<DeployInfoResponse>() {
      @Override
      public void onSuccess(ThorStatus status, DeployInfoResponse deployInfoResponse) {
        handleDeployInfo(status, deployInfoResponse);
      }

      public void handleDeployInfo(ThorStatus status, DeployInfoResponse deployInfoResponse) {
        // A successful call with a null body changes nothing; otherwise the panel is refreshed and
        // the response goes to DyncDeployUtil, multi-patch config first and then the check-success
        // handling with the flag true.
        if (deployInfoResponse != null) {
          bindServerInfo(deployInfoResponse);
          DyncDeployUtil.handleMultiPatchConfig(deployInfoResponse);
          DyncDeployUtil.onCheckSuccess(deployInfoResponse, getApplicationContext(), true);
        }
      }

      @Override
      public void onFailure(ThorException e) {
        // A failure only shows a long "request failed" toast; the server panel keeps its earlier
        // content.
        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Builds the client panel from Tinker's state: when a patch is loaded it lists ROM space in KB,
   * the md5 maps of the loaded dex and so files, and the resource path; otherwise it writes a
   * single "not loaded" line.
   */
  private void bindLocalInfo() throws JSONException {
    StringBuilder stringBuilder = new StringBuilder();
    final Tinker tinker = Tinker.with(getApplicationContext());
    stringBuilder.append("******客户端信息******")
            .append("\n");
    if (tinker.isTinkerLoaded()) {
      stringBuilder.append(String.format("[patch is loaded] \n"));
      stringBuilder.append(String.format("[TINKER Rom Space] %d k \n", tinker.getTinkerRomSpace()));

      Application application = getApplication();

      // The ApplicationLike comes from whichever holder type the Application is; if it is neither,
      // the value stays null and is passed as null to the three helper calls below.
      com.tencent.tinker.entry.ApplicationLike applicationLike = null;
      if (application instanceof IApplicationLikeHolder) {
        applicationLike = (ApplicationLike) ((IApplicationLikeHolder) application).getApplicationLike();
      } else if (application instanceof com.tencent.tinker.loader.app.TinkerApplication) {
        applicationLike = (ApplicationLike) ((TinkerApplication) application).getApplicationLike();
      }

      HashMap<String, String> hashMap = TinkerApplicationHelper.getLoadDexesAndMd5(applicationLike);
      stringBuilder.append("Dex信息：").append("\n");
      if (hashMap != null) {
        String hashStr = JsonUtils2.toJson(hashMap);
        if (!TextUtils.isEmpty(hashStr)) {
          // A JSONException from parsing here propagates out of this method to the catch in
          // onCreate, leaving both panels unset.
          stringBuilder.append((new JSONObject(JsonUtils2.toJson(hashStr))).toString(8)).append("\n");
        }
      }

      HashMap<String, String> hashMapSo = TinkerApplicationHelper.getLoadLibraryAndMd5(applicationLike);
      stringBuilder.append("So信息：").append("\n");
      if (hashMapSo != null) {
        String hashStrSo = JsonUtils2.toJson(hashMapSo);
        if (!TextUtils.isEmpty(hashStrSo)) {
          stringBuilder.append((new JSONObject(JsonUtils2.toJson(hashStrSo))).toString(8)).append("\n");
        }
      }

      String res = TinkerApplicationHelper.getLoadRes(applicationLike);
      stringBuilder.append("res信息：").append("\n");
      // An empty resource path prints only the heading.
      if (!TextUtils.isEmpty(res)) {
        stringBuilder.append("res 路径：").append(res).append("\n");
      }
    } else {
      stringBuilder.append(String.format("[patch is not loaded] \n"));
    }
    localText.setText(stringBuilder);
  }

  /**
   * Accepts the launch only when the URI's "zeus" query parameter or the "zeus" string extra
   * equals the decimal string of Math.abs of the first signature's hashCode; for example, a
   * hashCode of -12345 must be passed as "12345". A missing intent, two empty values, or any
   * exception while reading the package info yields false.
   */
  private boolean check() {
    Intent intent = getIntent();
    if (intent == null) {
      return false;
    }
    Uri uri = intent.getData();
    String zeus = null;
    if (uri != null) {
      zeus = uri.getQueryParameter("zeus");
    }
    String zeusExtra = intent.getStringExtra("zeus");

    if (TextUtils.isEmpty(zeus) && TextUtils.isEmpty(zeusExtra)) {
      return false;
    }

    try {
      PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(getPackageManager(), getPackageName(),
              PackageManager.GET_SIGNATURES);
      // Math.abs leaves Integer.MIN_VALUE negative, so in that one case the expected string is
      // "-2147483648".
      String signature = String.valueOf(Math.abs(packageInfo.signatures[0].hashCode()));
      if (TextUtils.isEmpty(signature)) {
        return false;
      }

      return TextUtils.equals(zeus, signature) || TextUtils.equals(zeusExtra, signature);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public void finish() {
    // detectAppTask runs before super.finish(); this path is also taken when check() fails in
    // onCreate.
    ActivityStore.detectAppTask(this);
    super.finish();
  }

  @Override
  public void startActivities(Intent[] intents, Bundle options) {
    super.startActivities(intents, options);
    // Here and in startActivityForResult the launch is recorded after the superclass starts it,
    // while startActivityIfNeeded records first and then returns the superclass result.
    ActivityStore.recordStartNext(this);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    super.startActivityForResult(intent, requestCode, options);
    ActivityStore.recordStartNext(this);
  }

  @Override
  public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
    ActivityStore.recordStartNext(this);
    return super.startActivityIfNeeded(intent, requestCode, options);
  }
}
