@file:JvmName("FaceCrypto")

package melrelor.util

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Opens a Base64 text that was sealed with AES (ECB, PKCS5 padding) under key; a key that is not
 * 16, 24 or 32 bytes long, or a text sealed under another key, throws.
 */
fun decrypt(key: String?, data: String?): String? {
    if (key == null || data == null) {
        return null
    }
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
    return String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), Charsets.UTF_8)
}

/**
 * Lower-case hex MD5 of the UTF-8 text.
 */
fun md5Encrypt(text: String): String {
    val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
    val sb = StringBuilder(digest.size * 2)
    for (b in digest) {
        sb.append(String.format("%02x", b.toInt() and 0xff))
    }
    return sb.toString()
}
