/*
 * Streams a download straight into the file given at construction, reporting progress while it
 * reads, and maps the generic byte-array callbacks onto file-based hooks that subclasses may
 * override. parseResponse writes the file and returns null, and both final callbacks ignore the
 * byte array and hand over the file instead.
 */
package com.fenvolin.net.handler;

import com.fenvolin.net.RequestEntity;
import com.fenvolin.net.request.IRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;

/**
 *下载文件处理类
 */
public class FileResponseHandler extends DefaultResponseHandler {
    
    /**
     * May be null: parseResponse then writes nothing and onFailure deletes nothing.
     */
    private final File mFile;

    /**
     * 构造方法
     * @param file 文件
     */
    public FileResponseHandler(File file) {
        mFile = file;
    }
    
    public void onSuccess(int statusCode, Header[] headers, File file){}
    public void onSuccess(int statusCode,File file){}
    public void onFailure(int statusCode, File file,Throwable e){}
    public void onFailure(Header[] headers,File file,Throwable e){}
    

    @Override
    public final void onSuccess(IRequest request, int statusCode, Header[] headers, byte[] responseBody) {
        // Both file overloads are invoked, the header form first, so a subclass can override
        // whichever one it needs.
        onSuccess(statusCode,headers,mFile);
        onSuccess(statusCode,mFile);
    }

    @Override
    public final void onFailure(IRequest request, int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
        // A failed download leaves a partial file, so it is removed before the callbacks run; they
        // still receive the File object, which then no longer exists on disk.
        if (mFile != null && mFile.exists()) {
            mFile.delete();
        }
        onFailure(headers,mFile,e);
        onFailure(statusCode,mFile,e);
    }
    
    @Override
    public byte[] parseResponse(IRequest request,Header[] headers, InputStream is, int contentLen, RequestEntity entity) throws Exception {
        byte[] res = null;
        if(is != null && mFile != null){
            File parentFile = mFile.getParentFile();
            if(parentFile != null && !parentFile.exists()){
                parentFile.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(mFile);
            try {
                byte[] buffer = new byte[DEFAULT_POOL_SIZE];
                int readedLen = 0;
                int hasReceivedLen = 0;
                // The read happens before the cancel check, so a chunk read after cancellation is
                // dropped rather than written; otherwise the loop ends at end of stream.
                while ((readedLen = is.read(buffer)) != -1 && !entity.isCancelled()) {
                    hasReceivedLen += readedLen;
                    fos.write(buffer, 0, readedLen);
                    if(!entity.isCancelled()){
                        publishProgress(hasReceivedLen, contentLen);
                    }
                }
            } finally {
                fos.flush();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return res;
    }

}
