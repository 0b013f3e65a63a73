/*
 * Implements the Transformer encode call by passing the secret and content to CipherUtil.encode
 * unchanged.
 */
package framework.codec;

import framework.crypto.CipherUtil;
import framework.transform.Transformer;

public final class CodecProvider implements Transformer {
	@Override public final byte[] encode(String secret, byte[] content) {
		return CipherUtil.encode(secret, content);
	}
}
