/*
 * Counts how long the app is in the foreground each day and triggers an evaluation once that
 * reaches twenty minutes. observer restores today's stored total and posts a delayed runnable for
 * the time left. The app-status callback stops the countdown and saves the total when the app goes
 * to the background, and restarts it when the app returns. If the runnable fires on a page where
 * the dialog may not show, bReadyToShowDialog defers the evaluation to the next onForeground on an
 * allowed page. cancel stops the timer, clears the stored total and unregisters the callback.
 */
package com.jalnelix.android.wdb.business.tool.evaluate.strategy

import android.os.Handler
import android.os.Looper

import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.tool.FileUtils
import com.jalnelix.android.wdb.business.tool.WdbLog
import com.jalnelix.android.wdb.business.tool.evaluate.EvaluateStrategyListener

import java.util.Calendar

class LifeTimeStrategy(strategyListener: EvaluateStrategyListener) : BaseEvaluateStrategy(strategyListener) {

    /**
     * Twenty minutes; the countdown delay is this minus userCurTime.
     */
    private val evaluateTime = 20 * 60 * 1000L  //以毫秒为单位
    private val keyHistoryTime = "user_history_use_time"
    private val keyHistoryDate = "user_history_use_date"
    /**
     * Only updated when the app goes to the background, so during a session it excludes the
     * current session's time.
     */
    var userCurTime = 0L  //保存当前轮次使用时间
    var appStartTime = 0L //app进入前台的时间
    var bReadyToShowDialog = false
    /**
     * Stops the runnable from being queued twice; only stopCountDown clears it, so after the
     * runnable fires a new startCountDown returns early until the app goes to the background.
     */
    var bCountDownInQueue = false
    var countDownHandler = Handler(Looper.getMainLooper())

    private val appStatusCallback = object : AppStatusManager.AppStatusCallback {
        override fun onForeground() {
            // Acts only after a fired countdown was deferred because the page did not allow the
            // dialog.
            if (!bReadyToShowDialog) {
                return
            }
            WdbLog.i("UserEvaluateUtil", "LifeTimeStrategy onForeground")
            if (canShowDialogPage()) {
                WdbLog.i("UserEvaluateUtil", "LifeTimeStrategy onForeground doEvaluate")
                FileUtils.clearValue(AppUtil.getAppContext(), keyHistoryTime)
                strategyListener.doEvaluate()
                bReadyToShowDialog = false
            }
        }

        override fun onApplicationForeground() {
            appStartTime = System.currentTimeMillis()
            startCountDown()
        }

        override fun onApplicationBackground() {
            stopCountDown()
            // The countdown is stopped even when inactive, but time is only saved while the
            // strategy is active.
            if (!bActive) {
                return
            }
            // Example: 5 minutes stored plus a 3-minute session saves 8 minutes.
            val saveCurTime = userCurTime + System.currentTimeMillis() - appStartTime
            WdbLog.i("UserEvaluateUtil", "onApplicationBackground \uff0c saveCurTime is $saveCurTime")
            userCurTime = saveCurTime
            //need to save current used time when user quit the app
            FileUtils.saveLong(AppUtil.getAppContext(), keyHistoryTime, userCurTime)
            // Stores when the total was saved, so observer can drop it on a later day.
            FileUtils.saveLong(AppUtil.getAppContext(), keyHistoryDate, System.currentTimeMillis())
        }

        override fun onBackground() {

        }
    }

    override fun observer(): BaseEvaluateStrategy {
        super.observer()
        val historyTime = FileUtils.loadLong(AppUtil.getAppContext(), keyHistoryTime)
        val historyDate = FileUtils.loadLong(AppUtil.getAppContext(), keyHistoryDate)
        appStartTime = System.currentTimeMillis()
        WdbLog.i("UserEvaluateUtil", "historyTime is $historyTime")
        // A stored total is reused only if positive and saved on the current calendar day;
        // otherwise counting starts from userCurTime's current value.
        if (historyTime <= 0L || !isSameDay(System.currentTimeMillis(), historyDate)) {
            //not the same day , clear history use time
            FileUtils.clearValue(AppUtil.getAppContext(), keyHistoryTime)
        } else {
            userCurTime = historyTime
        }
        startCountDown()
        // Registered after the countdown starts, so the background callback can stop it.
        AppStatusManager.getInstance().addAppStatusCallback(appStatusCallback)
        WdbLog.i("UserEvaluateUtil", "LifeTimeStrategy observer \uff0c userCurTime is $userCurTime")
        return this
    }

    override fun cancel() {
        super.cancel()
        WdbLog.i("UserEvaluateUtil", "LifeTimeStrategy cancel")
        stopCountDown()
        FileUtils.clearValue(AppUtil.getAppContext(), keyHistoryTime)
        AppStatusManager.getInstance().removeAppStatusCallback(appStatusCallback)
    }

    /**
     * True only when MainTabsActivity is on top and the current page is one of the four listed;
     * false when there is no top activity.
     */
    private fun canShowDialogPage(): Boolean {
        getTopActivity()?.let {
            val activityName = it.componentName.className
            if (!activityName.contains("MainTabsActivity")) {
                return false
            }
            return when (WDUT.getCurPage()) {
                "home", "follow", "hotPage", "me" -> true
                else -> false
            }
        }
        return false
    }

    /**
     * On an unsuitable page the evaluation is not retried by the timer; it waits for onForeground.
     */
    private val countDownRunnable = Runnable {
        if (canShowDialogPage()) {
            bReadyToShowDialog = false
            FileUtils.clearValue(AppUtil.getAppContext(), keyHistoryTime)
            strategyListener.doEvaluate()
        } else {
            bReadyToShowDialog = true
        }
    }

    private fun startCountDown() {
        if (bCountDownInQueue) {
            return
        }
        // Example: 15 minutes used gives a 5-minute delay; over 20 minutes the runnable is posted
        // at once without setting bCountDownInQueue.
        if (userCurTime <= evaluateTime) {
            bCountDownInQueue = true
            WdbLog.i("LifeTimeStrategy", "startCountDown,userCurTime is $userCurTime")
            countDownHandler.postDelayed(countDownRunnable, evaluateTime - userCurTime)
        } else {
            WdbLog.i("LifeTimeStrategy", "userCurTime big than evaluateTime")
            countDownHandler.post(countDownRunnable)
        }
    }

    private fun stopCountDown() {
        //countDownHandler may running later
        bCountDownInQueue = false
        WdbLog.i("LifeTimeStrategy", "stopCountDown")
        countDownHandler.removeCallbacks(countDownRunnable)
    }

    /**
     * Compares year and day of year in the default time zone, so timestamps are treated as the
     * same day only within one local calendar date.
     */
    private fun isSameDay(timeStamp: Long, anotherTimeStamp: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeStamp
        val cal2 = Calendar.getInstance()
        cal2.timeInMillis = anotherTimeStamp
        val sameYear = cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
        val sameDay = cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
        return sameYear && sameDay
    }
}
