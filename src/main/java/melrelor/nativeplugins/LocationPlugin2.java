/*
 * Serves two pigeon APIs on the same messenger. One handles location permission and the current
 * location; the other parses a QR code from an image URL and opens URLs. Both are set up from
 * registerWith and again on every engine attach. A location request first uses GpsManager's cached
 * last-known fix. If none is usable, it falls back to a one-shot GPS request, where
 * LocationOnceCallback lets the first callback answer Flutter and has every callback stop the
 * request. Permission state is reported as 1, 0 or -1, combining the current grant with a deny
 * flag that requestLocationPermission saves through GpsManager. QR parsing answers through the
 * channel reply, not its return value.
 */
package melrelor.nativeplugins;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvolin.compat.permission.PermissionDelegateActivity;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.fenvolin.nav.Nav;
import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.qrcode.util.QrParseCodeUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class LocationPlugin2 extends SafeFlutterPlugin {
    public static void registerWith(PluginRegistry.Registrar registrar) {
        setUpQrApi(registrar.messenger());
        setUpLocationApi(registrar.messenger());
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, @NonNull SafeMethodCallHandler.SafeResult result) throws Exception {

    }

    @Override
    public void onSafeAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        setUpQrApi(binding.getBinaryMessenger());
        setUpLocationApi(binding.getBinaryMessenger());
    }

    @Override
    public void onSafeDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

    }

    /**
     * 将定位结果回传给 Flutter
     */
    static void replyLocation(TencentLocation tencentLocation, @NonNull LocationPigeon.ResultCallback<LocationPigeon.LocationInfo> result) {
        // A null location is reported as success with null rather than as an error, and a missing
        // city becomes an empty string.
        if (tencentLocation != null) {
            LocationPigeon.LocationInfo.Builder2 locationBuilder = new LocationPigeon.LocationInfo.Builder2();
            locationBuilder.setLatitude(tencentLocation.getLatitude());
            locationBuilder.setLongitude(tencentLocation.getLongitude());
            if (TextUtils.isEmpty(tencentLocation.getCity())) {
                locationBuilder.setCityName("");
            } else {
                locationBuilder.setCityName(tencentLocation.getCity());
            }
            if (result != null) {
                result.success(locationBuilder.build());
            }
        } else {
            if (result != null) {
                result.success(null);
            }
        }
    }

    static void fetchLocation(@NonNull LocationPigeon.ResultCallback<LocationPigeon.LocationInfo> result) {
        final GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
        // A cached fix counts only when both coordinates are non-zero: a cached latitude of 0.0
        // falls through to a fresh request even with a valid longitude.
        if (lastKnownLocation != null && lastKnownLocation.latitude != 0 && lastKnownLocation.longitude != 0) {
            LocationPigeon.LocationInfo.Builder2 locationBuilder = new LocationPigeon.LocationInfo.Builder2();
            locationBuilder.setLatitude(lastKnownLocation.latitude);
            locationBuilder.setLongitude(lastKnownLocation.longitude);
            if (!TextUtils.isEmpty(lastKnownLocation.city)) {
                locationBuilder.setCityName(lastKnownLocation.city);
            } else {
                locationBuilder.setCityName("");
            }
            if (result != null) {
                result.success(locationBuilder.build());
            }
        } else {
            // One LocationOnceCallback is shared by all four GpsManager callbacks, so whichever
            // fires first answers Flutter.
            LocationOnceCallback locationOnceCallback = new LocationOnceCallback();
            GpsManager gpsManager = new GpsManager(AppUtil.getAppContext(), new GpsManager.LocationCallback() {
                @Override
                public void onLocationSuccess(TencentLocation tencentLocation) {
                    Log.i("<><> gpsManager", "onLocationSuccess ");
                    locationOnceCallback.onLocation(tencentLocation, result);
                }

                @Override
                public void onLocationFail(String error) {
                    Log.i("<><> gpsManager", "onLocationFail ");
                    // Failures and exceptions reply success(null), the same as a missing location,
                    // so Flutter receives no error.
                    locationOnceCallback.onLocation(null, result);
                }

                @Override
                public void onLocationException(Exception e) {
                    Log.i("<><> gpsManager", "onLocationException ");
                    locationOnceCallback.onLocation(null, result);
                }

                @Override
                public void onLocationUnChanged(TencentLocation tencentLocation) {
                    Log.i("<><> gpsManager", "onLocationUnChanged ");
                    // An unchanged location still carries a fix and is reported like a success.
                    locationOnceCallback.onLocation(tencentLocation, result);
                }
            });
            // Set before the request starts so that a callback can stop this manager.
            locationOnceCallback.setGpsManager(gpsManager);
            gpsManager.stopLocation(AppUtil.getAppContext());
            gpsManager.requestLocationNoCheck(5 * 60 * 1000, 1000);
        }
    }

    /**
     * Guards a single Flutter reply per fetch: finished flips on the first callback and stays
     * true, and onLocation is synchronized so two callbacks on different threads cannot both see
     * it false.
     */
    static class LocationOnceCallback {
        boolean finished = false;
        GpsManager gpsManager;

        public void setGpsManager(GpsManager gpsManager) {
            this.gpsManager = gpsManager;
        }

        synchronized void onLocation(TencentLocation tencentLocation, @NonNull LocationPigeon.ResultCallback<LocationPigeon.LocationInfo> result) {
            // 只回传第一次定位结果，每次回调都停止定位
            if (!finished) {
                if (tencentLocation != null) {
                    LocationPigeon.LocationInfo.Builder2 locationBuilder = new LocationPigeon.LocationInfo.Builder2();
                    locationBuilder.setLatitude(tencentLocation.getLatitude());
                    locationBuilder.setLongitude(tencentLocation.getLongitude());
                    if (TextUtils.isEmpty(tencentLocation.getCity())) {
                        locationBuilder.setCityName("");
                    } else {
                        locationBuilder.setCityName(tencentLocation.getCity());
                    }
                    if (result != null) {
                        result.success(locationBuilder.build());
                    }
                } else {
                    if (result != null) {
                        result.success(null);
                    }
                }
            }
            // Set outside the check so it stays true after every call; the stop below runs on
            // every call, not only the first.
            finished = true;
            // gpsManager is null only if a callback arrives before setGpsManager, in which case
            // the request is not stopped here.
            if (gpsManager != null) {
                gpsManager.stopLocation(AppUtil.getAppContext());
            }
        }
    }

    /**
     * 是否已获得定位权限
     */
    static boolean hasLocationPermission() {
        // Fine and coarse must both be granted; either one alone counts as no permission.
        return WDPermissionCompat.hasPermission(AppUtil.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") &&
                WDPermissionCompat.hasPermission(AppUtil.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION");
    }

    private static void setUpLocationApi(BinaryMessenger binaryMessenger) {
        LocationPigeon.LocationApi.setUp(binaryMessenger, new LocationPigeon.LocationApi() {
            @Override
            public void checkLocationPermission(@NonNull LocationPigeon.ResultCallback<Integer> result) {
                // Result codes: 1 when granted; 0 when not granted and a denial was saved by
                // requestLocationPermission; -1 when not granted and no denial is recorded.
                if (hasLocationPermission()) {
                    result.success(1);
                } else {
                    if (GpsManager.getLocationPermissionDeny()) {
                        result.success(0);
                    } else {
                        result.success(-1);
                    }
                }
            }

            @Override
            public void requestLocationPermission(@NonNull LocationPigeon.ResultCallback<Boolean> result) {
                String[] permissions;
                // Android 10 (Q) also requests background location; R and later, and versions
                // before Q, ask for fine and coarse only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                } else {
                    permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                }
                // Whichever of onGranted or onDenied runs first wins the compareAndSet, so the
                // flag is saved and Flutter is answered at most once per request.
                AtomicBoolean reported = new AtomicBoolean(false);
                PermissionDelegateActivity.request(AppUtil.getAppContext(),
                        null,
                        "根据你的位置信息提供与位置相关的商品或功能，或被用于推荐附近用户的内容，可在APP的设置-系统权限或手机系统设置中进行管理",
                        false, new PermissionDelegateActivity.PermissionDelegateCallback() {
                            @Override
                            public void onGranted() {
                                if (reported.compareAndSet(false, true)) {
                                    // Clearing the flag means that if permission is later missing,
                                    // checkLocationPermission reports -1 rather than 0.
                                    GpsManager.saveLocationPermissionDeny(false);
                                    result.success(true);
                                }
                            }

                            @Override
                            public void onDenied() {
                                if (reported.compareAndSet(false, true)) {
                                    // This saved flag is what makes checkLocationPermission return
                                    // 0 instead of -1 while permission is missing.
                                    GpsManager.saveLocationPermissionDeny(true);
                                    result.success(false);
                                }
                            }
                        }, false, permissions);
            }

            @Override
            public void getLocationInfo(@NonNull LocationPigeon.ResultCallback<LocationPigeon.LocationInfo> result) {
                fetchLocation(result);

            }

        });
    }

    private static void setUpQrApi(BinaryMessenger binaryMessenger) {
        CardViewHolder.QrCodeApi.setUp(binaryMessenger, new CardViewHolder.QrCodeApi() {
            @Override
            public CardViewHolder.QrCodeMessage parseQrCode(CardViewHolder.QrCodeMessage msg, BasicMessageChannel.Reply<Object> reply) {
                // Only a non-empty url starts parsing, and its result arrives later through reply.
                if (!TextUtils.isEmpty(msg.getUrl())) {
                    QrParseCodeUtil.parseCodeByNetUrl(msg.getUrl(), new QrParseCodeUtil.OnParseCodeCallBack() {
                        @Override
                        public void onParseSuccess(String code) {
                            Log.i("findQrCode", "onParseSuccess " + code);
                            if (reply != null) {
                                CardViewHolder.QrCodeMessage codeMessage = new CardViewHolder.QrCodeMessage();
                                // handled is true when Nav can resolve an Intent for the decoded
                                // code parsed as a URI; an empty code gives url "" and handled
                                // false.
                                if (!TextUtils.isEmpty(code)) {
                                    codeMessage.setUrl(code);
                                    codeMessage.setHandled(Nav.from(AppUtil.getAppContext()).getIntent(Uri.parse(codeMessage.getUrl())) != null);
                                } else {
                                    codeMessage.setUrl("");
                                    codeMessage.setHandled(false);
                                }
                                // Wrapped under "result", the same shape onParseFail replies with.
                                HashMap resultParam = new HashMap();
                                resultParam.put("result", codeMessage.toMap());
                                reply.reply(resultParam);
                            }
                        }

                        @Override
                        public void onParseFail() {
                            Log.i("findQrCode", "onParseFail " );
                            if (reply != null) {
                                // A failed parse replies with a newly constructed QrCodeMessage
                                // carrying its default field values.
                                CardViewHolder.QrCodeMessage codeMessage = new CardViewHolder.QrCodeMessage();
                                HashMap resultParam = new HashMap();
                                resultParam.put("result", codeMessage.toMap());
                                reply.reply(resultParam);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                // Always null; the answer travels through reply from the parse callbacks.
                return null;
            }

            @Override
            public CardViewHolder.QrCodeMessage openUrl(CardViewHolder.QrCodeMessage msg) {
                // handled is stored as the negation of toUri's boolean, and the same msg object is
                // returned with only that field changed.
                if (Nav.from(AppUtil.getAppContext()).toUri(msg.getUrl())) {
                    msg.setHandled(false);
                } else {
                    msg.setHandled(true);
                }
                return msg;
            }
        });
    }
}
