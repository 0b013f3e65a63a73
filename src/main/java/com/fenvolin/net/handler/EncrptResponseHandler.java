package com.fenvolin.net.handler;

import com.fenvolin.net.NetAppUtil;
import com.fenvolin.net.request.AbsEncryptRequest;
import com.fenvolin.net.request.IRequest;
import com.geili.fenvolin.util.SafeUtil;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads an answer that the server may have encrypted (header encryStatus=1) and gzipped (header
 * gzipType=1): it is decrypted with the request's key id, then unzipped.
 */
public class EncrptResponseHandler extends DefaultResponseHandler {
    private static final String DEFAULT_KID = "3.0.1";

    @Override
    protected byte[] prepareResponseData(IRequest request, Header[] headers, byte[] data) throws Exception {
        if (data == null) {
            return null;
        }
        if ("1".equalsIgnoreCase(headerValue(headers, "encryStatus"))) {
            String kid = request instanceof AbsEncryptRequest ? ((AbsEncryptRequest) request).getKID() : DEFAULT_KID;
            data = SafeUtil.doDecryptRequestData(NetAppUtil.getAppContext(), data, kid, true);
        }
        if (data != null && AbsEncryptRequest.GZIP_TYPE_YES.equals(headerValue(headers, AbsEncryptRequest.GZIP_TYPE))) {
            data = gunzip(data);
        }
        return data;
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[DEFAULT_POOL_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String headerValue(Header[] headers, String name) {
        if (headers != null) {
            for (Header header : headers) {
                if (header != null && name.equalsIgnoreCase(header.getName())) {
                    return header.getValue();
                }
            }
        }
        return null;
    }
}
