/*
 * Reads a response stream completely into a byte array. It publishes percentage progress while
 * reading, and returns null as soon as the request handle reports cancellation. parseResponse
 * collects the bytes in a pooled, growable buffer and then passes them through
 * prepareResponseData, the hook subclasses override to convert the body. All other callbacks are
 * empty, so subclasses override only the ones they need.
 */
package melrelor.net2;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.net.excepiton.RequestError;

import melrelor.request.Request2;

import java.io.IOException;
import java.io.InputStream;

public class BinaryResponseHandler extends ResponseHandler<byte []> {
    protected static Logger logger = Logger.getLogger("kdnet");

    protected static int DEFAULT_POOL_SIZE = 4096;

    @Override
    public void onCancel(){}

    @Override
    public void onSuccess(Request2 request, int statusCode, byte[] body) {}

    @Override
    public void onFailure(Request2 request, int statusCode, byte[] body, Throwable error) {}

    @Override
    public void onProgress(int bytesWritten){}

    @Override
    public void onStart() {}

    @Override
    public void onFinish() {}

    @Override
    public void onRetry(RequestError retryNo) {}

    /**
     * The default hook returns the bytes unchanged. It runs only once the whole body has been read
     * and the request was not cancelled.
     */
    public byte[] prepareResponseData(Request2 request, byte[] responseBody)  throws Exception
    {
        return  responseBody;
    }
    @Override
    public byte[] parseResponse(Request2 request, InputStream input,int contentLenght,RequestHandle handle)  throws Exception{
        byte[] ret = null;

        // A new pool is created for each call, so arrays are reused only within this one parse:
        // the 1024-byte read array and the arrays the buffer drops as it grows. Arrays longer than
        // 4096 bytes are never kept.
        ByteArrayPool pool = new ByteArrayPool(DEFAULT_POOL_SIZE);
        PooledByteArrayOutputStream buffer = new PooledByteArrayOutputStream(pool,contentLenght);
        try {
            int readSize = 0;
            int total=0;
            byte[] readTmp = null;
            try {
                if (input == null) {
                    throw new IOException("obtain nothing，something is wrong");
                }

                readTmp = pool.acquire(1024);

                // Cancellation is checked before each chunk is stored. When the length is unknown
                // (0 or less), each chunk reports 100. Otherwise the long cast keeps total*100
                // from overflowing an int; for example, 512 of 2048 bytes gives 25.
                while ((readSize = input.read(readTmp)) != -1) {
                    if(handle.isCancelled())
                    {
                        return null;
                    }
                    buffer.write(readTmp, 0, readSize);
                    total += readSize;
                    if(!handle.isCancelled())
                    {
                        if (contentLenght <= 0) {
                            publishProgress(100);
                        } else {
                            publishProgress((int) ((long) total * 100 / contentLenght));
                        }
                    }

                }
                if(handle.isCancelled())
                {
                    return null;
                }

                // toByteArray returns a copy, so close below can hand the pooled backing array
                // back to the pool.
                ret = prepareResponseData(request,buffer.toByteArray());

            } catch (OutOfMemoryError e) {
                // Running out of memory while buffering reaches the caller as an IOException. The
                // finally blocks still release the read array and close the buffer.
                System.gc();
                throw new IOException("HTTP entity too large to be buffered in memory");
            } finally {
                pool.release(readTmp);
            }
        } finally {
            buffer.close();
        }
        return ret;
    }
}
