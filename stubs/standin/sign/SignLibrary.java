// Stand-in for the payment SDK's native signing library "sign" (libsign.so, not shipped; its JNI entry is stubs/native/sign.c).
package standin.sign;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * What SignUtil.sign does: the text signed SHA1withRSA with the library's private key of the given key id
 * ("powerby"), read in the given charset, as Base64 without line breaks, the form SignUtil.verifySignature reads.
 * The cashier holds the matching public key.
 */
public final class SignLibrary {
    /** The key id the payment requests sign with. */
    public static final String KID = "1.0.0";

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAImm7OjkiJY8BpRcXxeXGuAdtH5CD6NHV3z4QpyH1oCgawT0TS2MVaVFUU1MNeOwePoB11OnbcSn2qKvbZ/5bHzs0j/K+buwOitUtYSEM2w1RXqPBnzB9RYkjacoOnUGX+17d0CQjTAUOJwjdz3UC3ywRx9kAX+tahGtctzzfMMfAgMBAAECgYAS8GWeMXtdeErLdN4ch8zJ0yx3Rq2SIIm4BwxbLxFjRy8SUm6f+rP59kyWXwr3Fdu/QiuXNe0TZqjdQ1fI7+9uFwzYY5396bdmU8gb7yjHyQSg0LS3mGGMs8wkpGfZmjYYxarFav+16byoQPR7vfx3GeSINNLFXPtOxjO4bNjaiQJBAPixJdBqrGRXcFYp3dUcrE+HoTBK/UaHftAWwBGfyHIKbrvOwtA5QYuJ91sH9wv3g2yy3RF4xOjkDSYSfjCBj0UCQQCNsnMyrTlhQUyMg/5gJGD22XpkresqbMs376LoB370IhRuh7nN7GSZPwomMEkucw1TfQhWmDnETkPasH/n8C0TAkBt2TGuwa+sEsNYC94kiCnEZ1BXmIgPY0IsgCAOqNlNJjaLVmTOvLuq+yH7X6VL7+RpWwgy83lmtXTpYDnFCzVRAkATqX1+vLbHng4HOZGkuaeS2V64dcG6I1qXqnMKi2+8ZLY9GCxaPMFA2pSH9A9TmLdyrFjp2zm42btkrzUwdA1tAkEAiHXU1LZvE8ow9qiCAJjLqO6Qw1i7DhmE6J/1/1LhVa+N+09lQvlqlha3lNq5/zbrnOWcko50oLi+Ua+gpldamg==";

    private SignLibrary() {
    }

    /** The signature of the text, or null for a key id the library does not hold. */
    public static String sign(String text, String kid, String charset) throws Exception {
        if (!KID.equals(kid)) {
            return null;
        }
        KeyFactory factory = KeyFactory.getInstance("RSA");
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        signature.update(text.getBytes(Charset.forName(charset)));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
