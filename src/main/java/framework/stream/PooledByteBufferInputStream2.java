package framework.stream;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;

/**
 * An image stream over a pooled buffer; see {@link ReferenceInputStream}.
 */
public class PooledByteBufferInputStream2 extends ReferenceInputStream {

    public PooledByteBufferInputStream2(CloseableReference<PooledByteBuffer> reference) {
        super(reference);
    }
}
