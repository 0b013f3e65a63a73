// Stand-in for the Flutter engine (io.flutter), which can't run here: turns method calls and their replies into bytes and back.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MethodCodec {
    ByteBuffer encodeMethodCall(MethodCall methodCall);

    MethodCall decodeMethodCall(ByteBuffer methodCall);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    /** The result, or a FlutterException for an error reply. */
    Object decodeEnvelope(ByteBuffer envelope);
}
