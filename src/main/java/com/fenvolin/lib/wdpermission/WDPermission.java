/*
 * Runs runtime permission requests for an activity or a fragment. request() checks its arguments
 * and stores the listener, then requestImplementation() sorts each permission into granted,
 * needing a rationale, or neither, and reports success at once if all are granted. Otherwise the
 * ungranted permissions can first go through IllustrateInterceptor's explanation dialogs before
 * the list is handed to a headless WDPermissionFragment. When no dialog applies, the listener may
 * get onShowRationale and resume through requestProceed(). The fragment is created lazily and
 * shared through a tag on the FragmentManager.
 */
package com.fenvolin.lib.wdpermission;

import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class WDPermission {
    private static final String TAG;
    /**
     * Deferred, so the fragment is not looked up or added until a check or request first needs it.
     */
    private LazyProvider<WDPermissionFragment> mWDPermissionFragment;
    /**
     * Replaced on each request() call. The interceptor's onCancel reads it when the user clicks,
     * so a later request() changes which listener that click reaches.
     */
    private RequestListener mRequestListener;
    private IllustrateInterceptor interceptor;

    static {
        TAG = "WDPermission";
    }

    public WDPermission(FragmentActivity activity) {
        this.mWDPermissionFragment = getLazySingleton(activity.getSupportFragmentManager());
        this.interceptor = new IllustrateInterceptor(activity);
    }

    public WDPermission(Fragment fragment) {
        this.mWDPermissionFragment = getLazySingleton(fragment.getChildFragmentManager());
        this.interceptor = new IllustrateInterceptor(fragment.getContext());
    }

    /**
     * request 外部权限，是否使用权限拦截 true,权限不足自动提示用户开启权限
     */
    public void request(RequestListener requestListener, String... permissions) {
        request(requestListener, true, permissions);
    }

    /**
     * 是否使用权限拦截
     */
    public void request(RequestListener requestListener, boolean useIntercept, String... permissions) {
        // Every outcome is delivered through the listener, including the immediate all-granted
        // case.
        if (requestListener == null) {
            throw new IllegalArgumentException("WDPermission requires listener");
        }
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("WDPermission requires at least one input permission");
        }

        this.mRequestListener = requestListener;

        // 请求前先拦截判断
        requestImplementation(useIntercept, permissions);
    }

    /**
     * 继续请求
     *
     * @param permissions 权限组合
     */
    public void requestProceed(List<Permission> permissions) {
        // Skips classification and interception and sends the given list straight to the fragment,
        // as a way to resume after onShowRationale.
        if (permissions != null && permissions.size() != 0) {
            if (mRequestListener != null) {
                //request permissions
                requestPermissionsFromFragment(permissions);
            } else {
                throw new IllegalArgumentException("mRequestListener is null, you must call request first");
            }
        } else {
            throw new IllegalArgumentException("WDPermission requires at least one input permission");
        }
    }

    public boolean isGranted(String permission) {
        // Before API 23 every permission counts as granted, and this check never creates the
        // fragment.
        return !isMarshmallow() || mWDPermissionFragment.get().isPermissionGranted(permission);
    }

    public boolean shouldShowRationale(String... permissions) {
        return !isMarshmallow() || mWDPermissionFragment.get().shouldShowRationale(permissions);
    }

    public FragmentActivity getFragmentActivity() {
        return mWDPermissionFragment.get().getActivity();
    }

    public RequestListener getRequestListener() {
        return mRequestListener;
    }

    private LazyProvider<WDPermissionFragment> getLazySingleton(final FragmentManager fragmentManager) {
        // The anonymous class is raw, so get() returns Object and the assignment to
        // LazyProvider<WDPermissionFragment> is unchecked. The fragment is resolved on the first
        // get() and cached afterwards.
        return new LazyProvider() {
            private WDPermissionFragment fragment;

            @Override
            public Object get() {
                return getFragment();
            }

            public WDPermissionFragment getFragment() {
                if (fragment == null) {
                    fragment = getWDPermissionsFragment(fragmentManager);
                }
                return fragment;
            }

        };
    }

    private WDPermissionFragment getWDPermissionsFragment(FragmentManager fragmentManager) {
        // The lookup by TAG comes first, so WDPermission objects on the same FragmentManager share
        // one fragment, and one the FragmentManager already holds is reused.
        WDPermissionFragment rxPermissionsFragment = findWDPermissionFragment(fragmentManager);
        boolean isNewInstance = rxPermissionsFragment == null;
        if (isNewInstance) {
            rxPermissionsFragment = new WDPermissionFragment();
            // commitNow adds the fragment synchronously, so it is usable as soon as this returns.
            // The AllowingStateLoss variant avoids an exception if the host state was already
            // saved.
            fragmentManager
                    .beginTransaction()
                    .add(rxPermissionsFragment, TAG)
                    .commitNowAllowingStateLoss();
        }
        return rxPermissionsFragment;
    }

    private WDPermissionFragment findWDPermissionFragment(FragmentManager fragmentManager) {
        return (WDPermissionFragment) fragmentManager.findFragmentByTag(TAG);
    }

    private void requestImplementation(final boolean useIntercept, final String... permissions) {
        List<Permission> list = new ArrayList<>();
        // Each permission becomes Permission(name, granted, rationale), and a granted one never
        // gets the rationale flag. For example, a granted CAMERA and a refused RECORD_AUDIO whose
        // rationale should show give [CAMERA(true,false), RECORD_AUDIO(false,true)].
        for (String permission : permissions) {
            DisplayUtils.logger.d("request permission" + permission);
            if (isGranted(permission)) {
                list.add(new Permission(permission, true, false));
            } else if (shouldShowRationale(permission)) {
                list.add(new Permission(permission, false, true));
            } else {
                list.add(new Permission(permission, false, false));
            }
        }

        boolean granted = true;
        for (Permission p : list) {
            if (!p.granted) {
                granted = false;
                break;
            }
        }

        if (granted) {
            mRequestListener.onPermissionGranted();
            return;
        }

        // Without interception, the whole list goes to the fragment, granted entries included.
        if (!useIntercept) {
            requestPermissionsFromFragment(list);
            return;
        }

        // 是否要对权限进行提醒
        final List<Permission> requested = list;
        // Only ungranted permissions are named, so granted ones never trigger a dialog. In the
        // example above, unshotNames is [RECORD_AUDIO] and the microphone rule's dialog is shown.
        List<Permission> unshotList = new ArrayList<>();
        List<String> unshotNames = new ArrayList<>();
        for (Permission p : list) {
            if (!p.granted) {
                unshotList.add(p);
                unshotNames.add(p.name);
            }
        }

        if (interceptor.intercept(unshotNames, new IllustrateInterceptor.InterceptCallback() {
            @Override
            public void onProceed() {
                // After every dialog is confirmed, the full list is requested, granted entries
                // included. The no-rule path below sends only unshotList.
                requestPermissionsFromFragment(requested);
            }

            @Override
            public void onCancel() {
                // cancel
                if (mRequestListener instanceof InterceptCancelableCallback) {
                    ((InterceptCancelableCallback) mRequestListener).onCancel(WDPermission.this);
                } else {
                    // Every entry, even one already granted, is marked not granted, so the
                    // listener sees the whole request as denied.
                    for (Permission p : requested) {
                        p.granted = false;
                    }
                    mRequestListener.onPermissionDenied(WDPermission.this, requested);
                }
            }
        })) {
            return;
        }

        // Reached only when no rule matched, and only on API 23 or later, because below it
        // everything counts as granted and returned earlier. The rationale check covers all
        // requested names, and the listener receives the full list, which it can pass to
        // requestProceed().
        if (shouldShowRationale(permissions)) {
            mRequestListener.onShowRationale(this, list);
        } else {
            requestPermissionsFromFragment(unshotList);
        }
    }

    private void requestPermissionsFromFragment(List<Permission> list) {
        WDPermissionFragment fragment = mWDPermissionFragment.get();
        fragment.dispatchRequest(this, list);
    }

    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 默认的权限配置信息
     */
    public static String getDefaultPermissions() {
        // A JSON array of the same five rules as IllustrateInterceptor's hard-coded fallback, with
        // keys matching PermissionRule's fields. ConfigCenter receives it as the default for the
        // "setting"/"permissions" entry.
        String config = "\n" +
                "[\n" +
                "    {\n" +
                "        \"desc\": \"我们需要相机权限用于拍摄上传照片、识别条码信息、扫描二维码。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.CAMERA\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问相机权限\",\n" +
                "        \"tipTitle\": \"需要启用相机权限\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"desc\": \"启用后可通过电话号码联系客户、智能补全客户资料。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.READ_CONTACTS\",\n" +
                "            \"android.permission.WRITE_CONTACTS\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问通讯录权限\",\n" +
                "        \"tipTitle\": \"需要启用通讯录权限\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"desc\": \"用于计算你的店铺地址，真实的店铺地址有助于消费者更好地决策下单，并为你推荐本地活动。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.ACCESS_COARSE_LOCATION\",\n" +
                "            \"android.permission.ACCESS_FINE_LOCATION\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问地理位置权限\",\n" +
                "        \"tipTitle\": \"需要启用定位权限\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"desc\": \"我们需要您的麦克风权限用于语音聊天或拍摄视频。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.RECORD_AUDIO\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问麦克风权限\",\n" +
                "        \"tipTitle\": \"需要启用麦克风权限\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"desc\": \"我们需要您的存储权限，存储图片、语音消息、视频等文件。\",\n" +
                "        \"permissions\": [\n" +
                "            \"android.permission.READ_EXTERNAL_STORAGE\",\n" +
                "            \"android.permission.WRITE_EXTERNAL_STORAGE\"\n" +
                "        ],\n" +
                "        \"open\": \"已开启\",\n" +
                "        \"close\": \"去开启\",\n" +
                "        \"title\": \"允许访问手机储存权限\",\n" +
                "        \"tipTitle\": \"需要启用手机储存权限\"\n" +
                "    }\n" +
                "]\n";

        return config;
    }

    @FunctionalInterface
    public interface LazyProvider<V> {
        V get();
    }
}
