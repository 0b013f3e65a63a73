/*
 * Counts a fixed duration down on a Handler, calling onTick about every countDownInterval with the
 * time left and onFinish once the time has run out. start fixes an end time from elapsedRealtime
 * and posts the first message. Each message recomputes the time left from that end time, so
 * handler delays do not add up. cancel, start and message handling all lock the same instance.
 */
package melrelor.report;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class HandlerCountDownTimer {

    private static final String TAG = "CloudFaceCountDownTimer";

    private static final int MSG_TICK = 1;

    //总时长
    private final long millisInFuture;//총 지속 시간
    //tick时长
    private final long countDownInterval;//틱 지속 시간

    private long stopTimeMillis;//추정된 밀리 초 중지 시간
    private boolean cancelled = false;

    /**
     *
     * @param millisInFuture 将要倒计时的毫秒数 밀리 초 중지 시간
     * @param countDownInterval 时间间隔 틱 시간 틱 간격 밀리 초
     */
    public HandlerCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }


    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

    public final synchronized HandlerCountDownTimer start() {
        cancelled = false;
        // A zero or negative duration calls onFinish synchronously inside start and produces no
        // onTick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }

        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;

        // The first message is sent with no delay, so the first onTick receives nearly the full
        // duration.
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
        return this;
    }

    public abstract void onTick(long millisUntilFinished);
    public abstract void onFinish();


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this timer, and
     * the callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The lock covers onTick and onFinish, so a cancel from another thread waits until a
            // running callback returns.
            synchronized (HandlerCountDownTimer.this){
                //被取消就别发送这个信息吧
                if (cancelled) {
                    return;
                }

                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                // onFinish is the only branch that posts no further message, which ends the cycle.
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    //所剩时间小于间隔时间，等剩余时间过完再处理
                    sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
                } else {
                    // Taken before onTick so the next delay subtracts the callback's run time.
                    // With an interval of 1000, a 300 ms onTick gives a delay of 700. A 2500 ms
                    // onTick gives -1500, which the loop raises to 500, skipping the missed ticks.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    //补偿onTick执行用去的时间
                    // 调整下一个tick信息发送时机，后续减时间比较平滑
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    while (delay<0) delay += countDownInterval;

                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);

                }
            }



        }
    };

}
