package melrelor.image;

import java.nio.ByteBuffer;

public class BufferUtils {

    /** The buffer's remaining bytes as an array; the buffer's position is left as it was. */
    public static byte[] toByteArray(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer view = buffer.duplicate();
        byte[] bytes = new byte[view.remaining()];
        view.get(bytes);
        return bytes;
    }
}
