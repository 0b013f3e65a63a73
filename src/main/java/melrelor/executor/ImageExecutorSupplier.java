package melrelor.executor;

import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.qualator.wdimage.imagelib.widget.DecodeThreadPoolExecutor;

import java.util.concurrent.Executor;

/**
 * Fresco's executors for the image pipeline: the default pools sized by the CPU count, with
 * decoding on the image library's own decode pool.
 */
public class ImageExecutorSupplier extends DefaultExecutorSupplier {

    public ImageExecutorSupplier() {
        super(Math.max(2, Runtime.getRuntime().availableProcessors()));
    }

    @Override
    public Executor forDecode() {
        return DecodeThreadPoolExecutor.getInstance();
    }
}
