package framework.codec;

import melrelor.liveness.DeltaCodec;
import framework.transform.Transformer;

public final class CodecProvider implements Transformer {
	/**
	 * Both arguments go straight to the face SDK's config decoding, DeltaCodec.decodeJson.
	 */
	@Override public final byte[] encode(String secret, byte[] content) {
		return DeltaCodec.decodeJson(secret, content);
	}
}
