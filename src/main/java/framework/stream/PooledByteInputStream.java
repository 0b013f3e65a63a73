package framework.stream;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;

/**
 * An image stream over a fetch that may still be running; see {@link DataSourceInputStream}.
 */
public class PooledByteInputStream extends DataSourceInputStream {

    public PooledByteInputStream(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        super(dataSource);
    }
}
