/*
 * Loads the native "sign" library once, when the class is first used, and offers two signature
 * operations. The native sign method is implemented in that library. verifySignature checks a
 * Base64 SHA1withRSA signature over a string. It rebuilds an RSA public key from Base64 X.509
 * bytes, feeds the content bytes from toBytes into the verifier, and compares the result with the
 * decoded signature.
 */
package com.fenvolin.payment;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class SignUtil {

    public static final String keyAlgorithm = "RSA";
    public static final String signAlgorithm = "SHA1withRSA";

    static {
        try {
            System.loadLibrary("sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented in the loaded "sign" library, so it can only be called after the static block
     * has linked that library.
     */
    public native static String sign(Context context, String str, String powerby, String charset);

    public static boolean verifySignature(String content, String sign, String publicKey, String charset) throws Exception {
        // The key and the signature are converted with charset directly, so charset must name a
        // real encoding here. Only the content gets the null or empty fallback in toBytes.
        byte[] encodedKey = Base64.decode(publicKey.getBytes(charset), Base64.NO_WRAP);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

        Signature signature = Signature.getInstance(signAlgorithm);
        signature.initVerify(pubKey);
        signature.update(toBytes(content, charset));
        byte[] bytes = Base64.decode(sign.getBytes(charset), Base64.NO_WRAP);

        return signature.verify(bytes);
    }

    /**
     * A null or empty charset falls back to the platform default encoding. A named charset the
     * runtime does not support becomes an unchecked exception that names that charset.
     */
    private static byte[] toBytes(String content, String charset) {
        byte[] enc = null;
        if (charset == null || "".equals(charset)) {
            enc = content.getBytes();
        } else {
            try {
                enc = content.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
            }

        }
        return enc;
    }

}
