package melrelor.qu;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;

/**
 * An image stream over a fetch that may still be running; see {@link framework.stream.DataSourceInputStream}.
 */
public class DataSourceInputStream extends framework.stream.DataSourceInputStream {

    public DataSourceInputStream(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        super(dataSource);
    }
}
