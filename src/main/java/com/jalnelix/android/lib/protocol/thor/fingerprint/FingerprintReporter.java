/*
 * Sends a boxId to the backend as a Thor request with fixed scope, name and version and no auth,
 * retrying failures with growing pauses. report rejects empty input and then calls reportOnce up
 * to four times, sleeping before each retry. reportOnce builds one request and counts it as
 * success only when the status code is 0, a result is present and the response says success. The
 * call blocks the calling thread for the full retry sequence.
 */
package com.jalnelix.android.lib.protocol.thor.fingerprint;

import android.util.Log;

import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 指纹上报模块（使用 Thor 协议）
 * <p>
 * 将设备指纹（BoxId）通过 Thor 协议上报到 jupiter 接口
 * <ul>
 *   <li>Thor Scope: jupiter</li>
 *   <li>Thor Name: report</li>
 *   <li>Thor Version: 1.0</li>
 * </ul>
 * <p>
 * 失败时走指数退避重试，最多3次
 */
public class FingerprintReporter {

    private static final String TAG = "FingerprintReporter";
    private static final String API_SCOPE = "jupiter";
    private static final String API_NAME = "report";
    private static final String API_VERSION = "1.0";

    /** 最大重试次数 */
    private static final int MAX_RETRY = 3;

    /** 各次重试间隔（指数退避: 1s / 3s / 9s） */
    private static final long[] BACKOFF_MS = {1000, 3000, 9000};

    /** 单次请求超时时间（毫秒） */
    private static final int TIMEOUT_MS = 10000;

    private FingerprintReporter() {
    }

    /**
     * 上报指纹数据（同步，在调用线程执行，需在异步线程调用）
     *
     * @param boxId 设备指纹（BoxId）
     * @return 上报是否成功
     */
    public static boolean report(String boxId) {
        if (boxId == null || boxId.isEmpty()) {
            Log.w(TAG, "report: boxId is empty, skip");
            return false;
        }

        long reportStart = System.currentTimeMillis();

        // attempt 0 is the first try, so MAX_RETRY of 3 gives four calls. The worst case is 1 + 3
        // + 9 = 13 seconds of sleeping, plus the time each request takes.
        for (int attempt = 0; attempt <= MAX_RETRY; attempt++) {
            if (attempt > 0) {
                // 指数退避等待
                long backoff = BACKOFF_MS[attempt - 1];
                Log.i(TAG, "report: retry " + attempt + " after " + backoff + "ms");
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e) {
                    // Re-sets the interrupt flag so the caller can still see it, and abandons the
                    // remaining attempts.
                    Thread.currentThread().interrupt();
                    Log.w(TAG, "report: interrupted, abort");
                    return false;
                }
            }

            boolean success = reportOnce(boxId);
            if (success) {
                long cost = System.currentTimeMillis() - reportStart;
                Log.i(TAG, "report: success, attempt=" + attempt + ", cost=" + cost + "ms");
                return true;
            }
        }

        // Reached only after the fourth call has failed.
        long totalCost = System.currentTimeMillis() - reportStart;
        Log.w(TAG, "report: all attempts failed, cost=" + totalCost + "ms");
        return false;
    }

    /**
     * 单次上报请求
     */
    private static boolean reportOnce(String boxId) {
        try {
            // 构建请求参数
            Map<String, Object> params = new HashMap<>();
            // A new map is built per attempt. The request sends boxId as its only parameter, and
            // setType asks Thor to return a FingerprintReportResponse.
            params.put("boxId", boxId);

            // 使用 ThorBuilder 构建请求
            ThorResult thorResult = ThorBuilder.newThorBuilder()
                    .setScope(API_SCOPE)
                    .setName(API_NAME)
                    .setVersion(API_VERSION)
                    .setAuth(false)
                    .setRequest(params)
                    .setType(FingerprintReportResponse.class)
                    .setTimeout(TIMEOUT_MS)
                    .execute();

            // 解析结果
            if (thorResult != null
                    && thorResult.getStatus() != null
                    && thorResult.getStatus().getCode() == 0
                    && thorResult.getResult() != null) {
                // The cast relies on the setType call above. A ClassCastException would be caught
                // by the Throwable handler and become a failed attempt.
                FingerprintReportResponse response = (FingerprintReportResponse) thorResult.getResult();
                boolean success = response.isSuccess();
                if (success) {
                    Log.i(TAG, "reportOnce: success");
                    return true;
                } else {
                    // The status code logged here is always 0, because the outer check required
                    // it. Only the response's own isSuccess flag failed.
                    Log.w(TAG, "reportOnce: failed, code=" + (thorResult.getStatus() != null ? thorResult.getStatus().getCode() : -1)
                            + ", msg=" + (thorResult.getStatus() != null ? thorResult.getStatus().getMessage() : "null"));
                    return false;
                }
            } else {
                // A logged code of -1 means there was no result or no status to read.
                Log.w(TAG, "reportOnce: failed, code=" + (thorResult != null && thorResult.getStatus() != null ? thorResult.getStatus().getCode() : -1)
                        + ", msg=" + (thorResult != null && thorResult.getStatus() != null ? thorResult.getStatus().getMessage() : "null"));
                return false;
            }

        } catch (ThorException e) {
            // ThorException and any other throwable both become false, so report's loop treats
            // them like an ordinary failed response and retries.
            Log.w(TAG, "reportOnce: ThorException, code=" + e.getCode() + ", msg=" + e.getMessage());
            return false;
        } catch (Throwable e) {
            Log.w(TAG, "reportOnce: exception, msg=" + e.getMessage());
            return false;
        }
    }
}
