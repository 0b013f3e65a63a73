package melrelor.qu;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;

import framework.stream.ReferenceInputStream;

/**
 * An image stream over a pooled buffer; see {@link ReferenceInputStream}.
 */
public class PooledByteBufferRefInputStream extends ReferenceInputStream {

    public PooledByteBufferRefInputStream(CloseableReference<PooledByteBuffer> reference) {
        super(reference);
    }
}
