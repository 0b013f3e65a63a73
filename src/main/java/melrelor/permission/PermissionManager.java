/*
 * Routes runtime permission requests through a single pluggable PermissionRequester and relays
 * outcomes back to callers. All state is static, so each request overwrites the stored grant or
 * deny callback, and only the latest caller hears onGranted or onDenied. Requests do nothing until
 * setRequester has supplied a requester. notifyResult and notifyComplete each call every listener
 * in the shared list once and then empty it.
 */
package melrelor.permission;

import android.app.Activity;

import com.jalnelix.android.lib.media.base.AssetInterface;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

  static PermissionRequester requester;

  static PermissionGrantCallback grantCallback;

  static PermissionDenyCallback denyCallback;

  static PermissionManager sInstance = new PermissionManager();

  static List<ResultListener> listeners = new ArrayList<>();

  private PermissionManager() {

  }

  public static PermissionManager getInstance() {
    return sInstance;
  }

  public void setRequester(PermissionRequester requester) {
    PermissionManager.requester = requester;
  }

  /**
   * With no requester set, the callback is not stored and nothing is requested.
   */
  public void requestPermission(Activity context, PermissionDenyCallback callback) {
    if (requester != null) {
      denyCallback = callback;
      requester.request(context);
    }
  }

  public void requestPermissions(Activity context, List<String> requestList,
      PermissionGrantCallback callback) {
    if (requester != null) {
      grantCallback = callback;
      requester.requestWithList(context, requestList);
    }
  }

  /**
   * Forwards to the grant callback from the latest requestPermissions call, and does nothing if
   * none was stored.
   */
  public void onGranted(List<String> permissions) {
    if (grantCallback != null) {
      grantCallback.onGranted(permissions);
    }
  }

  public void onDenied(List<String> permissions) {
    if (denyCallback != null) {
      denyCallback.onDenied(permissions);
    }
  }

  public interface PermissionRequester {

    void request(Activity activity);

    void requestWithList(Activity activity, List<String> permissions);

  }

  public interface PermissionDenyCallback {

    void onDenied(List<String> permissions);
  }

  public interface PermissionGrantCallback {

    void onGranted(List<String> permissions);
  }

  public interface ResultListener {

    void onSuccess(List<AssetInterface> results);

    void onFailure(int permissionCode, String message);

    void onFinish();
  }

  public void notifyResult(int permissionCode, String message) {
    for (ResultListener listener : listeners) {
      listener.onFailure(permissionCode, message);
    }
    // Clearing after delivery means a listener must be added again to hear any later result.
    listeners.clear();
  }

  public void notifyComplete() {
    for (ResultListener listener : listeners) {
      listener.onFinish();
    }
    listeners.clear();
  }
}
