/*
 * Sends one POST per call over HttpURLConnection and returns the body decoded as UTF-8 with the
 * first value of each response header. The host argument is parsed as a full URL; request headers
 * are set before connect() and the body is written after it. Any status other than 200 becomes an
 * IOException. IOExceptions reach the caller, other exceptions yield null, and the connection is
 * disconnected in every case.
 */
package melrelor.httpclient;

import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.httpclient.IHttpClient;
import com.qualator.httpdns.model.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection请求实现类
 *
 */
public class HttpUrlConnectionClient implements IHttpClient {

    /** 请求Method：POST */
    private static final String METHOD_POST = "POST";
    /** 连接及读取超时时间; 单位: ms */
    private static final int TIMEOUT_MS = 10000;

    @Override
    public Pair<String, HashMap<String, String>> request(String host, Map<String, String> headerMap, byte[] requestBody) throws IOException {
        HttpURLConnection connection = null;
        try {
            //拼凑URL
            URL url = new URL(host);
            connection = (HttpURLConnection) url.openConnection();
            // Output must be enabled before connecting, or getOutputStream() below cannot be used
            // for the body.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(METHOD_POST);

            //添加请求头
            if (headerMap != null && headerMap.size() != 0) {
                for (Map.Entry<String, String> header : headerMap.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            //连接服务器
            connection.connect();

            //添加POST数据
            if (requestBody != null) {
                // Written only when the body is non-null; closing the stream finishes the upload
                // before the response code is read.
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(requestBody);
                dos.flush();
                dos.close();
            }
            //检查响应码
            if (connection.getResponseCode() != 200) {
                // Any code but 200, other 2xx codes included, is raised as IOException, so
                // DefaultDnsProvider treats it like a network failure.
                throw new IOException("http code is not 200, should close sdk because http code is " + connection.getResponseCode());
            }
            //返回内容
            InputStream is = connection.getInputStream();
            byte[] buffer = readBytes(is);
            is.close();
            Pair<String, HashMap<String, String>> response = Pair.create(new String(buffer, "UTF-8"), new HashMap<String, String>());
            HashMap<String, String> _resHeaders = response.second;
            Map<String, List<String>> headerList = connection.getHeaderFields();
            for (Map.Entry<String, List<String>> header : headerList.entrySet()) {
                // Headers with several values keep only the first; headers with an empty value
                // list are skipped.
                if (header.getValue().size() > 0) {
                    _resHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            return response;
        } catch (IOException e) {
            // Rethrown unchanged so callers can tell transport failures apart from the null
            // returned for other errors.
            throw e;
        } catch (Exception e) {
            if (CoreDNS.getInstance().isDebug()) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    /** 从流中读取二进制数据 */
    private byte[] readBytes(InputStream input) throws IOException {
        // Reads to the end of the stream and returns every byte in one array.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        byte[] bytes = output.toByteArray();
        output.close();
        return bytes;
    }

    /** 从输入流中复制字节到输出流中; 缓冲区大小 2048 个字节 */
    private long copy(InputStream input, OutputStream output) throws IOException {
        return copy(input, output, new byte[2048]);
    }

    /** 从输入流中复制字节到输出流中 */
    private long copy(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int n = 0;
        // Loops until read() returns -1; count totals the chunks, e.g. 2048 + 2048 + 500 gives
        // 4596.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
