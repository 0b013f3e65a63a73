package melrelor.chatdb;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.lib.im.util.ImLog;

public class ImUriHelper {

    private ImUriHelper(){

    }

    public static Uri buildUri(Context context, String uid, String name){
        String contentAuthority = getAuthority(context, uid);
        return buildUriForPath(context, contentAuthority, uid, name);
    }

    public static Uri buildUriForPath(Context context, String authority, String uid, String name) {
        return Uri.parse("content://" + authority + "/" + encryptUid(context, uid) + "/" + name);
    }

    /**
     * Only the package name matters; uid has no effect on the authority.
     */
    public static String getAuthority(Context context, String uid){
        String packageName = context.getPackageName();
        return getImAuthority(packageName);
    }

    public static String getImAuthority(String packageName){
        return packageName + ".im";
    }

    public static String encryptUid(Context context, String uid) {
        try {
            String encryptUid = SafeUtil.doEncryptRequestData(context, uid.getBytes(), "3.0.1");
            if (!TextUtils.isEmpty(encryptUid)) {
                return encryptUid.replaceAll("/", "-");
            }
        } catch (Exception e) {
            ImLog.error("encrypt uid error", e);
        }
        // An empty encryption result or an exception leaves the plain uid in the URI.
        return uid;
    }

    public static String decryptUid(Context context, String encryptedUid) {
        try {
            if (!TextUtils.isEmpty(encryptedUid)) {
                encryptedUid = encryptedUid.replaceAll("-", "/");
            }
            return new String(SafeUtil.doDecryptRequestData(context, encryptedUid.getBytes(), "3.0.1", true));
        } catch (Exception e) {
            ImLog.error("decrypt uid error(" + encryptedUid + ")", e);
            return encryptedUid;
        }
    }
}
