/*
 * Headless retained fragment that asks the system for runtime permissions and sends each answer to
 * the listener that asked. dispatchRequest gives every request a new code and stores the listener,
 * the requester and a name-to-Permission map under it, then starts the system request.
 * onRequestPermissionsResult looks those entries up by the returned code, updates the granted and
 * rationale flags on the stored Permission objects, calls exactly one listener method and removes
 * all three entries. The three maps must therefore be filled by dispatchRequest before any result
 * for that code arrives.
 */
package com.fenvolin.lib.wdpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yl.lib.privacy_proxy.PrivacyPermissionProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WDPermissionFragment extends Fragment {

    /**
     * All three maps share the request code as key; an entry lives from dispatchRequest until its
     * result is handled.
     */
    private Map<Integer, HashMap<String, Permission>> pendingPermissions = new HashMap<>();
    private Map<Integer, RequestListener> pendingListeners = new HashMap<>();
    private Map<Integer, WDPermission> pendingRequesters = new HashMap<>();
    /**
     * The most recent requester only. Callbacks receive the requester registered under their own
     * request code.
     */
    private WDPermission permissionRequester;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance keeps the pending maps, so a result that arrives after the activity
        // is recreated still finds its listener.
        setRetainInstance(true); // Retain fragment state across activity recreate events
    }

    /**
     * Registers the request under a new request code and asks the system for the given permissions.
     * @param requester the requester whose listener receives the result
     * @param deniedPermissionList the permissions to request
     */
    void dispatchRequest(WDPermission requester, List<Permission> deniedPermissionList) {
        permissionRequester = requester;
        // A fresh code per call lets several requests be outstanding without one overwriting
        // another's entries.
        int requestCode = RequestCodeGenerator.nextRequestCode();
        pendingListeners.put(requestCode, requester.getRequestListener());
        pendingRequesters.put(requestCode, requester);
        List<String> permissionNameList = new ArrayList<>();
        HashMap<String, Permission> deniedPermissionMap = new HashMap<>();
        for (Permission permission : deniedPermissionList) {
            permissionNameList.add(permission.name);
            // A name listed twice is sent twice but stored once, with the later Permission object
            // kept.
            deniedPermissionMap.put(permission.name, permission);
        }
        pendingPermissions.put(requestCode, deniedPermissionMap);
        PrivacyPermissionProxy.Proxy.requestPermissions(this, permissionNameList.toArray(new String[permissionNameList.size()]), requestCode);
    }

    /**
     * @param requestCode the request code given in {@link #dispatchRequest(WDPermission, List)}
     * @param manifestPermissions -- the requested permission list. Never null.
     * @param grantResults -- the grant result for the corresponding permissions which is either
     *                     <strong>PERMISSION_GRANTED</strong> or <strong>PERMISSION_DENIED</strong>. Never null.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] manifestPermissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, manifestPermissions, grantResults);

        // The platform delivers empty arrays when a request is interrupted; returning here leaves
        // that code's entries in the maps.
        if (manifestPermissions.length == 0) {
            return;
        }
        // Codes this fragment never issued, or has already handled, are ignored.
        if (!pendingPermissions.keySet().contains(requestCode) || !pendingListeners.keySet().contains(requestCode)) {
            return;
        }

        // Rationale is read after the user answered: a denied permission that no longer shows a
        // rationale is how "never ask again" is told apart below.
        boolean[] shouldShowPermissionRationale = new boolean[manifestPermissions.length];
        for (int i = 0; i < manifestPermissions.length; i++) {
            shouldShowPermissionRationale[i] = shouldShowRationale(manifestPermissions[i]);
        }

        boolean accessAllAuth = true;
        for (int i = 0; i < grantResults.length; i++) {
            String permissionName = manifestPermissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Each returned name is expected to be one of the names stored for this code; the
                // lookup relies on it.
                pendingPermissions.get(requestCode).get(permissionName).granted = true;
                DisplayUtils.logger.d("用户授予了" + permissionName + "权限");
            } else {
                pendingPermissions.get(requestCode).get(permissionName).granted = false;
                DisplayUtils.logger.d("用户未授予" + permissionName + "权限");
                accessAllAuth = false;
            }
            pendingPermissions.get(requestCode).get(permissionName).shouldShowRequestPermissionRationale = shouldShowPermissionRationale[i];
        }

        // The listener receives every stored permission for the code, granted ones included, each
        // with its updated flags.
        if (!accessAllAuth) {
            List<Permission> permissions = new ArrayList<>();
            for (String name : pendingPermissions.get(requestCode).keySet()) {
                Permission permission = pendingPermissions.get(requestCode).get(name);
                permissions.add(permission);
                DisplayUtils.logger.d(permission.toString());
            }
            boolean shouldShowRequestPermissionRationale = false;
            // The flag is set when any denied permission has no rationale: CAMERA denied with
            // rationale false leads to onNeverAskAgain, while denials that all still show a
            // rationale lead to onPermissionDenied.
            for (String name : pendingPermissions.get(requestCode).keySet()) {
                Permission permission = pendingPermissions.get(requestCode).get(name);
                if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                    shouldShowRequestPermissionRationale = true;
                    break;
                }
            }
            if (shouldShowRequestPermissionRationale) {
                pendingListeners.get(requestCode).onNeverAskAgain(pendingRequesters.get(requestCode), permissions);
            } else {
                pendingListeners.get(requestCode).onPermissionDenied(pendingRequesters.get(requestCode), permissions);
            }
        } else {
            pendingListeners.get(requestCode).onPermissionGranted();
        }
        // Entries are removed only after the listener returns, so each code is answered at most
        // once.
        pendingPermissions.remove(requestCode);
        pendingListeners.remove(requestCode);
        pendingRequesters.remove(requestCode);
    }

    // region Safe permission checkers

    boolean isPermissionGranted(String perm) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Checking needs the host activity, so calling before attach or after detach throws
            // instead of returning a result.
            throw new IllegalStateException("This fragment must be attached to an activity.");
        }
        return activity.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    // endregion

    public boolean shouldShowRationale(String... permissions) {
        for (String permission : permissions) {
            // Returns true at the first permission that needs a rationale; with no arguments the
            // result is false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPermissionAllowed(Context context, String permission) {
        // A permission with no matching app-op counts as allowed; otherwise both the app-op mode
        // must be MODE_ALLOWED and the runtime check must be granted. noteOp also records a use of
        // the op for this uid and package.
        String op = AppOpsManagerCompat.permissionToOp(permission);
        if (op == null) {
            return true;
        } else {
            int result = AppOpsManagerCompat.noteOp(context, op, android.os.Process.myUid(), context.getPackageName());
            return result != AppOpsManagerCompat.MODE_ALLOWED
                    || PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED ? false : true;
        }
    }

}
