/*
 * RSA helpers using RSA/ECB/PKCS1Padding on Base64-encoded keys: encryptString and encryptBytes
 * encrypt with a public key, decryptBytes decrypts with a private key, and both directions cut
 * data into fixed-size blocks sized for a 1024-bit key.
 */
package com.fenvolin.payment.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    /**
     * 算法
     */
    public static final String ALGORITHM_RSA = "RSA";


    /**
     * PKCS#1填充方式下，加密所能支持的最大字节是 默认密钥长度（1024）/8-11
     */
    private static final int ENCRYPT_BLOCK_SIZE = 117;

    /**
     * PKCS#1填充方式下，解密所能支持的最大字节是 默认密钥长度（1024）/8
     * decoded 必须是 128字节
     */
    private static final int DECRYPT_BLOCK_SIZE = 128;


    /**
     * 加密/解密的类型 RSA/ECB/PKCS1Padding。
     * 如果是对更大字节进行加密，就需要分组加密，每次读取字节数不超过密钥长度1024 / 8 -11个。
     * 然后把加密后的字节写入一个流中进行拼接。
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";


    public static String cachedKey;

    /**
     * 使用公钥加密
     *
     * @param src       原始字符串
     * @param publicKey 加密的key
     * @return 加密后的字符串
     */
    public static String encryptString(String src, String publicKey) {
        // Null or empty input returns "", and so does any failure, including a null from
        // encryptBytes, which makes Base64.encode throw inside the try.
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(publicKey)) {
            return "";
        }
        try {
            byte[] encryptOrigin = encryptBytes(src.getBytes("UTF-8"), publicKey);
            byte[] encoded = Base64.encode(encryptOrigin, Base64.NO_WRAP);
            return new String(encoded, "UTF-8");
        } catch (Exception ignored) {
        }
        return "";
    }

    public static byte[] encryptBytes(byte[] bytes, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");//加密算法RSA
            // The public key must be Base64 of an X.509 SubjectPublicKeyInfo encoding.
            byte[] encodedKey = Base64.decode(publicKey.getBytes("UTF-8"), Base64.NO_WRAP);
            //base64编码的公钥
            //KEY转换
            PublicKey pk = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            //对数据加密
            Cipher cipher;
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, pk);
            // 一般单次加密长度 密钥长度/8-11
            int inputLen = bytes.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            int i = 0;
            byte[] tmp;
            // 对数组分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > ENCRYPT_BLOCK_SIZE) {
                    tmp = cipher.doFinal(bytes, offSet, ENCRYPT_BLOCK_SIZE);
                } else {
                    tmp = cipher.doFinal(bytes, offSet, inputLen - offSet);
                }
                out.write(tmp, 0, tmp.length);
                i++;
                offSet = i * ENCRYPT_BLOCK_SIZE;
            }
            byte[] bytes1 = out.toByteArray();
            out.close();
            return bytes1;
        } catch (Exception ignored) {
        }
        // Any exception, such as a malformed key or a key too short for 117-byte pieces, returns
        // null.
        return null;
    }

    public static byte[] decryptBytes(byte[] decoded, String privateKey) throws Exception {
        // The private key must be Base64 of a PKCS#8 encoding; unlike the encrypt side, errors are
        // thrown to the caller.
        byte[] keyBytes = Base64.decode(privateKey, Base64.NO_WRAP);
        //base64编码的私钥
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA); PrivateKey pk = keyFactory.generatePrivate(keySpec);
        Cipher cipher;
        cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, pk);

        // 一般单次解密长度 密钥长度/8
        int inputLen = decoded.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;
        byte[] tmp;
        // 对数组分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > DECRYPT_BLOCK_SIZE) {
                tmp = cipher.doFinal(decoded, offSet, DECRYPT_BLOCK_SIZE);
            } else {
                tmp = cipher.doFinal(decoded, offSet, inputLen - offSet);
            }
            out.write(tmp, 0, tmp.length);
            i++;
            offSet = i * DECRYPT_BLOCK_SIZE;
        }
        byte[] bytes1 = out.toByteArray();
        out.close();

        return bytes1;
    }
}
