/*
 * Shows a two-choice AlertDialog that fakes a draw outcome and passes a LotteryResultState to the
 * caller's callback. Picking the first entry gives a winning state with a fixed prize name, image
 * and claim link; any other entry gives a losing state; cancelling calls nothing. Each result gets
 * a fresh activity id from System.nanoTime.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Mock 抽奖弹框，用于模拟接口返回结果并触发 UI 展示。
 */
public final class MockLotteryDialog {
    private static final String mockProductName = "iPhone 12 5G苹果手机黑色";
    private static final String mockImageUrl = "https://img.example/mock-prize_900_1600.jpg";
    private static final String mockClaimUrl = "https://h5.example/m/live-apply/my-award.html";
    /**
     * Mock 选择回调。
     */
    public interface ResultCallback {
        void onResult(LotteryResultState resultState);
    }

    /**
     * 展示 mock 选择弹框。
     */
    public void showMockDialog(Context context, String liveId, ResultCallback callback) {
        // Without a context or a callback there is nothing to show or report, so the call silently
        // does nothing.
        if (context == null || callback == null) {
            return;
        }
        String[] items = new String[]{"中奖", "未中奖"};
        new AlertDialog.Builder(context)
                .setTitle("抽奖结果 Mock")
                .setItems(items, (dialog, which) -> onMockChoice(callback, liveId, dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    private void onMockChoice(ResultCallback callback, String liveId,
                              DialogInterface dialog, int which) {
        LotteryResultState resultState;
        // Index 0 is the first entry of items; every other index is treated as losing.
        if (which == 0) {
            resultState = mockWinning(liveId);
        } else {
            resultState = mockLosing(liveId);
        }
        callback.onResult(resultState);
    }

    private LotteryResultState mockWinning(String liveId) {
        return LotteryResultState.winning(liveId, mockResultId(), mockProductName,
                mockImageUrl, mockClaimUrl);
    }

    private LotteryResultState mockLosing(String liveId) {
        return LotteryResultState.losing(liveId, mockResultId());
    }

    /**
     * nanoTime makes successive ids differ; it is a monotonic counter, not a wall-clock time.
     */
    private String mockResultId() {
        return "mock-lottery-result-" + System.nanoTime();
    }
}
