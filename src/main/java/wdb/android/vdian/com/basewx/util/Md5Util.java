package wdb.android.vdian.com.basewx.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Hex MD5 of a text, for checking cached scripts.
 */
public class Md5Util {
    public static String getMd5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
