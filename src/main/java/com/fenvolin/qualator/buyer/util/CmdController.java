package com.fenvolin.qualator.buyer.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jalnelix.lib.dync.thor.DeployInfoResponse;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.qualator.framework.install.LocalBundleInstaller;
import com.qualator.framework.install.LocalInstallCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CmdController {

    public static void init(Activity activity) {
        if (activity != null) {
            View mTitlebar = activity.findViewById(R.id.titlebar);
            if (mTitlebar != null && mTitlebar instanceof CommonTitlebar) {
                TextView titleTV = ((CommonTitlebar) mTitlebar).getCommonTitle();
                if (titleTV != null) {
                    titleTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v != null) {
                                Context context = v.getContext();
                                if (context != null) {
                                    onCmdHit(v, context.getApplicationContext());
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 1秒内连续点击5次时解析剪切板命令
     */
    private static void onCmdHit(View view, Context context) {
        if (view != null) {
            try {
                Object tag = view.getTag();
                if (tag == null) {
                    tag = new long[5];
                    view.setTag(tag);
                }
                if (tag instanceof long[]) {
                    long[] arr = (long[]) tag;
                    System.arraycopy(arr, 1, arr, 0, arr.length - 1);
                    arr[arr.length - 1] = SystemClock.uptimeMillis();
                    if (SystemClock.uptimeMillis() - arr[0] <= 1000) {
                        view.setTag(null);

                        if (!parseClipboardText(context)) {
                            Log.e("微店", "彩蛋:" +
                                    "\n/**" +
                                    "\n * ┏┛ ┻━━━━━┛ ┻┓" +
                                    "\n * ┃　　　　　　 ┃" +
                                    "\n * ┃　　　━　　　┃" +
                                    "\n * ┃　┳┛　  ┗┳　┃" +
                                    "\n * ┃　　　　　　 ┃" +
                                    "\n * ┃　　　┻　　　┃" +
                                    "\n * ┃　　　　　　 ┃" +
                                    "\n * ┗━┓　　　┏━━━┛" +
                                    "\n * * ┃　　　┃   恭喜你喜提彩蛋一枚~" +
                                    "\n * * ┃　　　┃   " +
                                    "\n * * ┃　　　┗━━━━━━━━━┓" +
                                    "\n * * ┃　　　　　　　    ┣┓" +
                                    "\n * * ┃　　　　         ┏┛" +
                                    "\n * * ┗━┓ ┓ ┏━━━┳ ┓ ┏━┛" +
                                    "\n * * * ┃ ┫ ┫   ┃ ┫ ┫" +
                                    "\n * * * ┗━┻━┛   ┗━┻━┛" +
                                    "\n **/");
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean parseCmd(Context context, String clipboardText) {
        return parse(context, clipboardText);
    }

    private static boolean parseClipboardText(Context context) {
        boolean parse = false;
        String clipboardText = getClipboardText(context);
        parse = parse(context, clipboardText);
        return parse;
    }

    private static boolean parse(Context context, String clipboardText) {
        boolean parse = false;
        try {
            if (clipboardText != null && clipboardText.startsWith("https://android.qualator.com")) {
                Uri uri = Uri.parse(clipboardText);
                if (uri != null) {
                    switch (uri.getPath()) {
                        case "/installBundle":
                            parse = dispatchInstallBundle(context, uri);
                            break;
                        case "/deployBundle":
                            parse = dispatchDeployBundle(context, uri);
                            break;
                        case "/invoke":
                            parse = dispatchInvoke(context, uri);
                            break;
                        case "/toDebug":
                            parse = dispatchDebug(context, uri);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parse;
    }

    /**
     * @param uri 参数 url：String url，dync远程部署地址
     *            参数 file: 本地补丁文件，形如 file://...，走tinker热更新
     * @return true 命令识别成功，false 非法命令
     */
    private static boolean dispatchDeployBundle(Context context, Uri uri) {
        boolean success = false;
        String url = uri.getQueryParameter("url");
        String file = uri.getQueryParameter("file");
        if (url != null && url.length() > 0 && url.startsWith("http")) {
            //dync
            DeployInfoResponse deployInfoResponse = new DeployInfoResponse();
            String status = uri.getQueryParameter("status");
            if (TextUtils.isEmpty(status)) {
                status = "online";
            }
            String version = uri.getQueryParameter("version");
            if (TextUtils.isEmpty(version)) {
                version = "1";
            }
            deployInfoResponse.status = status;// debug or online
            deployInfoResponse.version = version;
            deployInfoResponse.md5 = uri.getQueryParameter("md5");// 资源包MD5
            deployInfoResponse.url = uri.getQueryParameter("url");// 资源包下载地址
            try {
                Class<?> aClass = Class.forName("com.android.jalnelix.lib.dync.DyncDeployUtil");
                Method method = aClass.getDeclaredMethod("onCheckSuccess", Class.forName("com.android.jalnelix.lib.dync.thor.DeployInfoResponse"), Context.class, boolean.class);
                method.setAccessible(true);
                method.invoke(null, deployInfoResponse, context, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            success = true;
        } else if (file != null && file.length() > 0 && file.startsWith("file://")) {
            String status = uri.getQueryParameter("status");
            if (TextUtils.isEmpty(status)) {
                status = "debug";
            }
            try {
                Class<?> aClass = Class.forName("com.tencent.tinker.loader.shareutil.ShareTinkerInternals");
                Method method = aClass.getDeclaredMethod("setPatchState", Context.class, String.class);
                method.setAccessible(true);
                method.invoke(null, context, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri fileUri = Uri.parse(file);
            File download = new File(fileUri.getPath());
            if (download.exists() && download.length() > 0) {
                try {
                    Class<?> aClass = Class.forName("com.tencent.tinker.lib.tinker.a");
                    Method method = aClass.getDeclaredMethod("onReceiveUpgradePatch", Context.class, String.class);
                    method.setAccessible(true);
                    method.invoke(null, context, download.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * @param uri 参数 url：String url，插件下载url
     *            参数 file: 形如：file:///Android/data/com.fenvolin.qualator.buyer/cache/bundle.so
     * @return true 命令识别成功，false 非法命令
     */
    private static boolean dispatchInstallBundle(final Context context, Uri uri) {
        boolean success = false;
        String url = uri.getQueryParameter("url");
        String file = uri.getQueryParameter("file");
        if (url != null && url.length() > 0 && url.startsWith("http")) {
            File download = new File(context.getExternalCacheDir(), "bundle.so");
            WDDownload.getInstance().downloadAsyncWithResume(url, download, new WDSingleDownloadUICallback() {
                @Override
                public void onSuccess(File download, long timecost) {
                    if (download != null && download.exists() && download.length() > 0) {
                        installBundle(context, download);
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    Toast.makeText(context, "下载文件失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onDownloadProgress(long downloadSize, long totalSize, float percent, long speed) {

                }
            });
            success = true;
        } else if (file != null && file.length() > 0 && file.startsWith("file://")) {
            Uri fileUri = Uri.parse(file);
            File download = new File(fileUri.getPath());
            if (download.exists() && download.length() > 0) {
                installBundle(context, download);
                success = true;
            }
        }
        return success;
    }

    /**
     * @param uri 参数 class、method
     * @return true 命令识别成功，false 非法命令
     */
    private static boolean dispatchInvoke(Context context, Uri uri) {
        boolean success = false;
        if (!ApplicationCompat.isDebuggable()) {
            return false;
        }
        String clz = uri.getQueryParameter("class");
        String methodName = uri.getQueryParameter("method");
        try {
            Class<?> aClass = Class.forName(clz);
            try {
                Method method = aClass.getDeclaredMethod(methodName, Context.class);
                method.setAccessible(true);
                method.invoke(null, context);
            } catch (Exception e) {
                Method method = aClass.getDeclaredMethod(methodName);
                method.setAccessible(true);
                method.invoke(null);
            }
            success = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * @return true 命令识别成功，false 非法命令
     */
    private static boolean dispatchDebug(Context context, Uri uri) {
        return toDebug(context);
    }


    /**
     * 获取剪切板里的文本，无则返回null
     */
    private static String getClipboardText(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) return null;
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null) return null;
        int itemCount = clip.getItemCount();
        if (itemCount <= 0) return null;
        for (int i = 0; i < itemCount; i++) {
            ClipData.Item item = clip.getItemAt(i);
            if (item != null) {
                CharSequence charSequence = item.getText();
                if (charSequence != null && charSequence.length() != 0) {
                    return charSequence.toString();
                }
            }
        }
        return null;
    }

    private static boolean toDebug(Context context) {
        boolean result = true;
        try {
            Class<?> wdbDebug = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug");
            Method method = wdbDebug.getDeclaredMethod("toDebug", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static void installBundle(Context context, File file) {
        if (context != null && file != null && file.exists()) {
            PackageManager pm = context.getPackageManager();
            if (pm == null) return;
            PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String pkg = packageInfo.packageName;
                String version = packageInfo.versionName;
                String md5 = null;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    MappedByteBuffer byteBuffer;
                    byteBuffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
                    md.update(byteBuffer);
                    BigInteger bi = new BigInteger(1, md.digest());
                    md5 = String.format("%032x", bi).toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putString("bundle_path", file.getAbsolutePath());
                data.putString("bundle_pkg", pkg);
                data.putString("bundle_version", version);
                data.putString("bundle_md5", md5);
                intent.putExtras(data);
                LocalBundleInstaller.install(context.getApplicationContext(), intent, new LocalInstallCallbacks.UpgradeListener() {
                    @Override
                    public void onUpgradeSuccess(Context context) {
                        Toast.makeText(context, "插件安装成功，请重启app", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
