/*
 * Runs the parent's decrypt and gunzip steps first, then trims the text to the bracketed part, so
 * cb({"a":1}) becomes {"a":1}.
 */
package com.fenvolin.lib.analysis.net.handler;

import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;

import org.apache.http.Header;

/**
 * 日志文件返回接口，取出返回内容中最外层括号里的部分
 *
 */

public class FileEncrptResponseHandler extends EncrptResponseHandler{

    @Override
    public byte[] prepareResponseData(IRequest request, Header[] headers, byte[] responseData) throws Exception {
        byte[] results = super.prepareResponseData(request, headers, responseData);
        CommonUtil.getDefaultLogger().d("log file result = " + results);

        String res = new String(results);
        CommonUtil.getDefaultLogger().d("log file result11 = " + res);
        // The bytes are decoded and re-encoded with the platform default charset. When no ")"
        // follows the first "(", the whole text is kept. With no "(" but a ")", index is -1, so
        // the text before the last ")" is returned.
        int index = res.indexOf("(");
        int index2 = res.lastIndexOf(")");
        String strResult = index2 > index ? res.substring(index + 1, index2) : res;
        CommonUtil.getDefaultLogger().d("log file result22 = " + strResult);
        return strResult.getBytes();
    }
}
